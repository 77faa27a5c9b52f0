/*
 * Popup dismiss listener for the view options menu that calls onMenuDismiss on the menu's callback
 * when one is set.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.PopupWindow;

class ViewMenuDismissListener implements PopupWindow.OnDismissListener {
    final ViewOptionsMenu owner;

    ViewMenuDismissListener(ViewOptionsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (owner.callback != null) {
            owner.callback.onMenuDismiss();
        }
    }
}
