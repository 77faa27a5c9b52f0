/*
 * Same delayed check as for the PDF viewer, used by UploadToCloudTask: the progress dialog appears
 * only while the export is still running.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

class ProgressDelayRunnable implements Runnable {
    final UploadToCloudTask task;

    ProgressDelayRunnable(UploadToCloudTask uploadToClouldTask) {
        this.task = uploadToClouldTask;
    }

    @Override
    public void run() {
        if (!this.task.finished) {
            // show the progress dialog
            this.task.activity.eventDispatcher.dispatchResult(60, 61, null);
        }
    }
}
