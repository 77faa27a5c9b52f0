/*
 * Shrinks the OCR result text by 0.5 sp per tap, clamping at the dialog's 10 sp minimum and
 * storing the size in the dialog so the increase listener continues from it; from the 18 sp
 * default, 16 taps reach the floor.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.util.TypedValue;
import android.view.View;

class DecreaseTextSizeListener implements View.OnClickListener {
    final OcrDialog dialog;
    DecreaseTextSizeListener(OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        if (dialog.resultView != null) {
            dialog.currentTextSize = dialog.currentTextSize - 0.5f;
            if (dialog.currentTextSize <= dialog.minTextSize) {
                dialog.currentTextSize = dialog.minTextSize;
            }
            dialog.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialog.currentTextSize);
        }
    }

}
