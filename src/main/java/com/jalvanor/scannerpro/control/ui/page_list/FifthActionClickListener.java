package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onPrint2 if a listener is set, and always dismisses the menu.
 */
class FifthActionClickListener implements View.OnClickListener {

    final PageListMenu2 pageMenu;

    FifthActionClickListener(PageListMenu2 pageListMenu2) {
        this.pageMenu = pageListMenu2;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onPrint2();
        }
        this.pageMenu.menu.dismiss();
    }
}
