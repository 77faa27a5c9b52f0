/*
 * Handles the Delete menu item by calling onDelete on the menu's callback when one is set, then
 * dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;

class DeleteClickListener implements View.OnClickListener{
    final PagePopupMenu owner;

    DeleteClickListener(PagePopupMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onDelete();
        }
        owner.popupMenu.dismiss();
    }
}
