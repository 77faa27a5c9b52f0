/*
 * Forwards clicks on the import floating button to the activity's importFromGallery and keeps no
 * state of its own.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class ImportFabClickListener implements View.OnClickListener {
    final MainActivity activity;

    ImportFabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.importFromGallery();
    }
}
