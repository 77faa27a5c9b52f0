/*
 * Handles the Upload menu item by calling onUpload on the callback when one is set, then dismisses
 * the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final PagePopupMenu owner;

    UploadClickListener(PagePopupMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onUpload();
        }
        owner.popupMenu.dismiss();
    }
}
