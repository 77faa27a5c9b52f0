package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Starts a camera scan request from the main screen.
 */
class SecondButtonListener implements View.OnClickListener {
    final MainActivity activity;

    SecondButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.requestCameraScan();
    }
}
