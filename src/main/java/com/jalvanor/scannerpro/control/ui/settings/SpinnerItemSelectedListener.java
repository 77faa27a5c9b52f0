/*
 * Keeps a spinner preference in step with its spinner: each pick records the position and persists
 * the matching entry value.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SpinnerPreference preference;

    SpinnerItemSelectedListener(SpinnerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        preference.selectedIndex = position;
        // position must fall within entryValues, which must line up with the spinner's entries.
        preference.persistString(preference.entryValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
