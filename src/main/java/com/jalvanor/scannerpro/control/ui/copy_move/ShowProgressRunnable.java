/*
 * Posted 500 ms after CopyMoveTask starts; it shows the activity's progress dialog only if the
 * task has not finished by then.
 */
package com.jalvanor.scannerpro.control.ui.copy_move;

class ShowProgressRunnable implements Runnable {
    final CopyMoveTask task;
    ShowProgressRunnable(CopyMoveTask copyMoveTask) {
        this.task = copyMoveTask;
    }

    @Override
    public void run() {
        // If the task already finished, the dialog is not shown, so it never opens after
        // onPostExecute has run.
        if (!task.finished) {
            if (task.activity.progressDialog != null) {
                task.activity.progressDialog.show();
            }
        }
    }
}
