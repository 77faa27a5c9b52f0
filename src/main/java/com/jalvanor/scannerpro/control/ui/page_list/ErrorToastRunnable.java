/*
 * Shows a short something-went-wrong toast on the activity of the OpenPdfTask it holds, posted to
 * the UI thread when the PDF export fails.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.widget.Toast;

import com.jalvanor.scannerpro.R;

class ErrorToastRunnable implements Runnable {
    final OpenPdfTask task;

    ErrorToastRunnable(OpenPdfTask openPdfTask) {
        this.task = openPdfTask;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }
}
