/*
 * SaveTask.onPreExecute posts this with a delay. It shows progress only if the task has not
 * finished by then, so a quick save never flashes a progress view.
 */
package com.jalvanor.scannerpro.control.ui.common;

class ProgressDelayRunnable implements Runnable {

    final SaveTask task;

    ProgressDelayRunnable(SaveTask saveTask) {
        task = saveTask;
    }

    @Override
    public void run() {
        if (!task.finished) {
            task.host.showProgress();
        }
    }
}
