package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.PopupWindow;

/**
 * Every dismissal of the popup, including the dismiss calls made by the action listeners, calls
 * onPopupDismiss.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final DocumentMenu pageMenu;

    PopupDismissListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onDismiss() {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onPopupDismiss();
        }
    }
}
