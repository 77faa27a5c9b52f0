/*
 * Positive-button handler for the preview's no-internet alert; it only closes the dialog.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PagePreviewActivity owner;

    DismissClickListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
