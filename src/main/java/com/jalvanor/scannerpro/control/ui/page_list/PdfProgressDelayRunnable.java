/*
 * Runs after OpenPdfTask's delay and shows the progress dialog only if the export has not finished
 * yet.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

class PdfProgressDelayRunnable implements Runnable {
    final OpenPdfTask task;

    PdfProgressDelayRunnable(OpenPdfTask openPdfTask) {
        this.task = openPdfTask;
    }

    @Override
    public void run() {
        if (!this.task.finished) {
            // show the progress dialog
            this.task.activity.eventDispatcher.dispatchResult(60, 61, null);
        }
    }
}
