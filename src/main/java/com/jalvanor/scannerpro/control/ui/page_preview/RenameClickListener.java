/*
 * Handles the Rename menu item by calling onRename on the callback when one is set, then dismisses
 * the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;

class RenameClickListener implements View.OnClickListener {
    final PagePopupMenu owner;

    RenameClickListener(PagePopupMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onRename();
        }
        owner.popupMenu.dismiss();
    }
}
