package com.jalvanor.scannerpro.control.ui.licenses;

import android.view.View;

/**
 * ActionListener for BackButton Control
 */
class BackButtonListener implements View.OnClickListener {

    final ActivityLicense activity;

    /**
     * Constructor
     *
     * @param activity instance of ActivityLicense
     */
    BackButtonListener(ActivityLicense activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Returns through the activity's normal back handling, so a click behaves the same as the
        // hardware back key.
        activity.onBackPressed();
    }
}
