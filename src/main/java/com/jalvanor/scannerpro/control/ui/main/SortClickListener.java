package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Listener for click action for sort button
 */
class SortClickListener implements View.OnClickListener {
    final ViewPopupMenu popupMenu;

    /**
     * Constructor
     *
     * @param actionMenu ViewPopupMenu instance
     */
    SortClickListener(ViewPopupMenu actionMenu) {
        this.popupMenu = actionMenu;
    }

    @Override
    public void onClick(View v) {
        // The callback is optional; the popup is dismissed even when no callback is set.
        if (popupMenu.callback != null) {
            popupMenu.callback.onSortSelected();
        }

        popupMenu.popup.dismiss();
    }
}
