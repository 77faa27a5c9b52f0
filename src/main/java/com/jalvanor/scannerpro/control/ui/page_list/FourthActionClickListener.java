package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onUpload2 if a listener is set, and always dismisses the menu.
 */
class FourthActionClickListener implements View.OnClickListener {
    final PageListMenu2 pageMenu;

    FourthActionClickListener(PageListMenu2 pageListMenu2) {
        this.pageMenu = pageListMenu2;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onUpload2();
        }
        this.pageMenu.menu.dismiss();
    }
}
