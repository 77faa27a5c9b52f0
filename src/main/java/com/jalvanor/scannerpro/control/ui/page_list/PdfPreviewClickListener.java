/*
 * Calls onPreview on the menu's listener when one is set, then dismisses the DocumentMenu popup in
 * every case.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class PdfPreviewClickListener implements View.OnClickListener {
    final DocumentMenu pageMenu;

    PdfPreviewClickListener(DocumentMenu pageMenu) {
        this.pageMenu = pageMenu;
    }

    @Override
    public void onClick(View view) {
        if (this.pageMenu.listener != null) {
            this.pageMenu.listener.onPreview();
        }
        this.pageMenu.menu.dismiss();
    }
}
