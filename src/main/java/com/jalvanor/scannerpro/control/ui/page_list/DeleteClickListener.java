/*
 * Popup item handler that reports a delete to the PageListMenu callback, when one is set, and then
 * closes that menu.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final PageListMenu host;

    DeleteClickListener(PageListMenu menu) {
        this.host = menu;
    }

    @Override
    public void onClick(View view) {
        if (this.host.callback != null) {
            this.host.callback.onDelete();
        }
        this.host.menu.dismiss();
    }
}
