package com.jalvanor.scannerpro.control.ui.main;

/**
 * Runs 400 ms after an upload export starts, so quick exports never flash a progress dialog.
 */
class UploadDelayedCheck implements Runnable {
    final UploadTask task;

    UploadDelayedCheck(UploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // show the progress dialog only if the export has not finished yet
        if (!task.finished) {
            task.sheet.actionBus.dispatchResult(
                    60,
                    61,
                    null
            );
        }
    }
}
