/*
 * Popup dismiss listener for the page menu that calls onDismiss on the menu's callback when one is
 * set.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.PopupWindow;

class MenuDismissListener implements PopupWindow.OnDismissListener {
    final PageListMenu owner;

    MenuDismissListener(PageListMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (owner.callback != null) {
            owner.callback.onDismiss();
        }
    }
}
