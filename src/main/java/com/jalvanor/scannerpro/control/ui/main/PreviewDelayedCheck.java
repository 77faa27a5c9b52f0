package com.jalvanor.scannerpro.control.ui.main;

/**
 * Runs 400 ms after a preview export starts and shows progress only if the export is still
 * running.
 */
class PreviewDelayedCheck implements Runnable {
    final PreviewTask task;

    PreviewDelayedCheck(PreviewTask task) {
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
