package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Starts import from the gallery.
 */
class FirstButtonListener implements View.OnClickListener {
    final MainActivity activity;

    FirstButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.importFromGallery();
    }
}
