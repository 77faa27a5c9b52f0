/*
 * Lets a click on the preference row open its spinner by forwarding the click through
 * performClick.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.view.View;
import android.widget.Spinner;

class SpinnerClickListener implements View.OnClickListener {
    final SpinnerPreference preference;
    final Spinner spinner;

    SpinnerClickListener(SpinnerPreference preference, Spinner spinner) {
        this.preference = preference;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View view) {
        spinner.performClick();
    }
}
