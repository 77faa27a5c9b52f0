/*
 * Forwards clicks on the scan floating button to the activity's requestCameraScan and keeps no
 * other state.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class ScanFabClickListener implements View.OnClickListener {
    final MainActivity activity;

    ScanFabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.requestCameraScan();
    }
}
