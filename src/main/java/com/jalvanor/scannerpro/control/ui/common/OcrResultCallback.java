/*
 * Receives recognition results, which can arrive off the main thread as OcrRunnable's failure path
 * shows, and posts ShowResultRunnable to the activity's UI thread to display them.
 */
package com.jalvanor.scannerpro.control.ui.common;

import java.util.List;

import app.ocr.text.TextCallback;
import app.ocr.text.TextResult;

class OcrResultCallback extends TextCallback {
    final OcrDialog dialog;
    OcrResultCallback(OcrDialog dialog, int requestCode) {
        super(requestCode);
        this.dialog = dialog;
    }
    @Override
    public void onTextRecognized(final List<TextResult> texts) {
        dialog.activity.runOnUiThread(new ShowResultRunnable(this, texts));
    }
}
