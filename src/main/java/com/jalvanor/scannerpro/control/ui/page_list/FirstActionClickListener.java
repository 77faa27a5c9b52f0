package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onRename if a listener is set, and always dismisses the menu.
 */
class FirstActionClickListener implements View.OnClickListener {
    final PageListMenu2 pageMenu;

    FirstActionClickListener(PageListMenu2 pageListMenu2) {
        this.pageMenu = pageListMenu2;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onRename();
        }
        this.pageMenu.menu.dismiss();
    }
}
