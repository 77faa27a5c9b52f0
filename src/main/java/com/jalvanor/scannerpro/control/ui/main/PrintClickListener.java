/*
 * Runs onPrint on the menu's callback when the print item is tapped, then dismisses the popup,
 * which also makes ActionPopupDismissListener report onDismissed.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Click listener for print button
 */
class PrintClickListener implements View.OnClickListener {

    final ActionPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ActionPopupMenu instance
     */
    PrintClickListener(ActionPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onClick(View v) {
        // With no callback, the tap only closes the popup.
        if (popupMenu.callback != null) {
            popupMenu.callback.onPrint();
        }

        popupMenu.popup.dismiss();
    }
}
