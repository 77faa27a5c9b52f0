package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onRename if a listener is set, and always dismisses the menu.
 */
class RenameClickListener implements View.OnClickListener {
    final DocumentMenu pageMenu;

    RenameClickListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onRename();
        }
        this.pageMenu.menu.dismiss();
    }
}
