/*
 * Forwards the dismissal of an ActionPopupMenu's popup window to that menu's callback, so the host
 * hears about every close, including the ones that follow an upload or print click.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.widget.PopupWindow;

/**
 * Click listener for popup dismiss
 */
class ActionPopupDismissListener implements PopupWindow.OnDismissListener {
    final ActionPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ActionPopupMenu instance
     */
    ActionPopupDismissListener(ActionPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onDismiss() {
        // The callback may be null, and the dismissal is then dropped without effect.
        if (popupMenu.callback != null) {
            popupMenu.callback.onDismissed();
        }
    }
}
