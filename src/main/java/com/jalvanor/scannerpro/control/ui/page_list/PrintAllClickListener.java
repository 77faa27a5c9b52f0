package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onPrintAll if a listener is set, and always dismisses the menu.
 */
class PrintAllClickListener implements View.OnClickListener {

    final DocumentMenu pageMenu;

    PrintAllClickListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onPrintAll();
        }
        this.pageMenu.menu.dismiss();
    }
}
