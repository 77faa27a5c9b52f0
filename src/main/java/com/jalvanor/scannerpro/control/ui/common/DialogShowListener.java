/*
 * Runs each time the OCR dialog appears: clears hasText so sharing stays off, resets the size to
 * the 18 sp default and shows the recognizing message before starting recognition, so earlier text
 * never lingers.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.DialogInterface;
import android.util.TypedValue;

import com.jalvanor.scannerpro.R;

class DialogShowListener implements DialogInterface.OnShowListener {
    final OcrDialog dialog;
    DialogShowListener(OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.hasText=false;
        dialog.currentTextSize = dialog.defaultTextSize;
        dialog.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialog.currentTextSize);
        dialog.resultView.setText(R.string.recognizing_text);
        dialog.startOcr();
    }
}
