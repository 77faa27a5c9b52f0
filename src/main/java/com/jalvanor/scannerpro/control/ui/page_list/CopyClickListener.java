/*
 * Click handler for the page menu's copy item: calls the menu's callback if one is set, then
 * dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class CopyClickListener implements View.OnClickListener {
    final PageListMenu owner;

    CopyClickListener(PageListMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onCopy();
        }

        owner.menu.dismiss();
    }
}
