package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onUploadAll if a listener is set, and always dismisses the menu.
 */
class UploadAllClickListener implements View.OnClickListener {
    final DocumentMenu pageMenu;

    UploadAllClickListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onUploadAll();
        }
        this.pageMenu.menu.dismiss();
    }
}
