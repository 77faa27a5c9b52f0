/*
 * Click handler for the page menu's move item: calls the menu's callback if one is set, then
 * dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class MoveClickListener implements View.OnClickListener {
    final PageListMenu owner;

    MoveClickListener(PageListMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onMove();
        }

        owner.menu.dismiss();
    }
}
