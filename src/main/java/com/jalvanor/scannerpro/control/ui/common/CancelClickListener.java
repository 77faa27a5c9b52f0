/*
 * Closes the OCR dialog when its cancel control is tapped, going through OcrDialog.dismiss, which
 * cancels only a showing dialog.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final OcrDialog dialog;
    CancelClickListener(OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
