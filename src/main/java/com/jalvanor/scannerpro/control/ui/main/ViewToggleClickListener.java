package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Listener for view toggling button in more menu
 */
class ViewToggleClickListener implements View.OnClickListener {
    final ViewPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ViewPopupMenu instance
     */
    ViewToggleClickListener(ViewPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onClick(View v) {
        // The callback is optional; the popup is dismissed even when no callback is set.
        if (popupMenu.callback != null) {
            popupMenu.callback.onViewToggled();
        }

        popupMenu.popup.dismiss();
    }
}
