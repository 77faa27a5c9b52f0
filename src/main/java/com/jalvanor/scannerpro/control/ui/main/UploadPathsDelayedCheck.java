package com.jalvanor.scannerpro.control.ui.main;

/**
 * Shows progress for an UploadPathsTask only if it is still running when the delay ends.
 */
class UploadPathsDelayedCheck implements Runnable {
    /**
     * finished is read when run() executes, not at construction, so a task that ends before the
     * delay shows no dialog.
     */
    final UploadPathsTask task;

    UploadPathsDelayedCheck(UploadPathsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // show the progress dialog only if the task has not finished yet
        if (!task.finished) {
            task.owner.actionBus.dispatchResult(
                    60,
                    61,
                    null
            );
        }
    }
}
