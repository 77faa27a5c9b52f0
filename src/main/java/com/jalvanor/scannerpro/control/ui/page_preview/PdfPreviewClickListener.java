/*
 * Handles the PDF preview menu item by calling onPdfPreview on the callback when one is set, then
 * dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;

class PdfPreviewClickListener implements View.OnClickListener {
    final PagePopupMenu owner;

    PdfPreviewClickListener(PagePopupMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onPdfPreview();
        }
        owner.popupMenu.dismiss();
    }
}
