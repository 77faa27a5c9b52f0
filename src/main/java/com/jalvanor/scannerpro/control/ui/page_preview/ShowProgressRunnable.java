package com.jalvanor.scannerpro.control.ui.page_preview;

/**
 * Delayed check that asks for the progress dialog only while the PDF export is still running.
 */
class ShowProgressRunnable implements Runnable {
    final PdfOpenTask task;

    ShowProgressRunnable(PdfOpenTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!this.task.finished) {
            this.task.owner.actionBus.dispatchResult(60, 61, null);
        }
    }
}
