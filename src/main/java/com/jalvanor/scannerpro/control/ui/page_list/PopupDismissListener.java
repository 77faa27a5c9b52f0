package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.PopupWindow;

/**
 * Every dismissal of the popup, including the dismiss calls made by the action listeners, calls
 * onMoreOptions.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PageListMenu2 pageMenu;

    PopupDismissListener(PageListMenu2 pageListMenu2) {
        this.pageMenu = pageListMenu2;
    }

    @Override
    public void onDismiss() {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onMoreOptions();
        }
    }
}
