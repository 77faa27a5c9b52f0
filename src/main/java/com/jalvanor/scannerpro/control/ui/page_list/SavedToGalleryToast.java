/*
 * Shows a long toast on the receiver's activity saying the page was saved to the gallery and that
 * this can be turned off in settings.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.Toast;

import com.jalvanor.scannerpro.R;

class SavedToGalleryToast implements Runnable {
    final SavePageReceiver receiver;

    SavedToGalleryToast(SavePageReceiver savePageReceiver) {
        this.receiver = savePageReceiver;
    }

    @Override
    public void run() {
        Toast.makeText(this.receiver.activity,
                R.string.saved_to_gallery_you_can_turn_it_off_in_settings,
                Toast.LENGTH_LONG).show();
    }
}
