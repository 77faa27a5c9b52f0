package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

/**
 * Calls onDeleteAll if a listener is set, and always dismisses the menu.
 */
class DeleteAllClickListener implements View.OnClickListener {

    final DocumentMenu pageMenu;

    DeleteAllClickListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onClick(View view) {
        // onDeleteAll runs before dismiss, so the menu's dismiss listener fires after the action.
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onDeleteAll();
        }
        this.pageMenu.menu.dismiss();
    }
}
