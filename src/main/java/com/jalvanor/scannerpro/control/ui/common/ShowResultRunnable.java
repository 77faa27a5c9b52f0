/*
 * Writes recognition results into the OCR dialog on the UI thread and sets hasText for sharing.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.text.TextUtils;

import com.jalvanor.scannerpro.R;

import java.util.List;

import app.ocr.text.TextResult;

class ShowResultRunnable implements Runnable {
    final OcrResultCallback callback;
    final List<TextResult> texts;
    ShowResultRunnable(OcrResultCallback callback, List<TextResult> texts) {
        this.callback = callback;
        this.texts = texts;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        // Each result gets its own line, so "A" and "B" become "A\nB\n"; only an empty list leaves
        // the text empty, since any entry adds a newline.
        for (TextResult text : texts)
            builder.append(text.getText()).append('\n');
        if (TextUtils.isEmpty(builder.toString())) {
            callback.dialog.hasText = false;
            callback.dialog.resultView.setText(R.string.no_text_recognized);
        } else {
            callback.dialog.hasText = true;
            callback.dialog.resultView.setText(builder.toString());
        }
    }
}
