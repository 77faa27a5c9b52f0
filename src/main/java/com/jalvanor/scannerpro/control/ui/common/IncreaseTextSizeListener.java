/*
 * Enlarges the OCR result text by 0.5 sp per tap up to the dialog's 26 sp maximum, sharing
 * currentTextSize with the decrease listener; from the 18 sp default, 16 taps reach the cap.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.util.TypedValue;
import android.view.View;

class IncreaseTextSizeListener implements View.OnClickListener {
    final OcrDialog dialog;
    IncreaseTextSizeListener( OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        if (dialog.resultView!=null) {
            dialog.currentTextSize = dialog.currentTextSize + 0.5f;
            if (dialog.currentTextSize >= dialog.maxTextSize) {
                dialog.currentTextSize = dialog.maxTextSize;
            }
            dialog.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialog.currentTextSize);
        }
    }
}
