/*
 * Sends onDismissed to the ViewPopupMenu's callback whenever its popup closes, whether an item
 * click closed it or something else did.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.widget.PopupWindow;

/**
 * Click listener for popup dismiss
 */
class ViewPopupDismissListener implements PopupWindow.OnDismissListener {

    final ViewPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ViewPopupMenu instance
     */
    ViewPopupDismissListener(ViewPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onDismiss() {
        // A null callback turns the dismissal into a no-op.
        if (popupMenu.callback != null) {
            popupMenu.callback.onDismissed();
        }
    }
}
