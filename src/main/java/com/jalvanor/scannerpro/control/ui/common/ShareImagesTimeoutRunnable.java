/*
 * Runs 400 ms after a ShareImagesTask starts and dispatches result 61 under key 60 only if the
 * task has not finished.
 */
package com.jalvanor.scannerpro.control.ui.common;

class ShareImagesTimeoutRunnable implements Runnable {

    final ShareImagesTask task;

    ShareImagesTimeoutRunnable(ShareImagesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.done) {
            task.shareDialog.dispatcher.dispatchResult(60, 61, null);
        }
    }
}
