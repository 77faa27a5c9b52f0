/*
 * Runs onUpload on the menu's callback when the upload item is tapped, then dismisses the popup,
 * which makes ActionPopupDismissListener report onDismissed.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Click listener for upload button
 */
class UploadClickListener implements View.OnClickListener {
    final ActionPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ActionPopupMenu instance
     */
    UploadClickListener(ActionPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onClick(View v) {
        // With no callback, the tap only closes the popup.
        if (popupMenu.callback != null) {
            popupMenu.callback.onUpload();
        }

        popupMenu.popup.dismiss();
    }
}
