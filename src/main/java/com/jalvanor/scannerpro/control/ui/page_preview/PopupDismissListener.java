/*
 * Passes the popup's dismissal on to the menu's callback, if one is set, so the owner can react
 * whenever the menu closes.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PagePopupMenu owner;

    PopupDismissListener(PagePopupMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onDismiss() {
        if (owner.callback != null) {
            owner.callback.onDismiss();
        }
    }
}
