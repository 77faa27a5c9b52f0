package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Action Listener for Add FloatingActionButton
 */
class MainFabClickListener implements View.OnClickListener {

    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    MainFabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click toggles, so a second tap on the button closes the add menu it opened.
        activity.toggleAddMenu();
    }
}
