/*
 * Shows a long toast for the given string resource in the share dialog's context, on the thread of
 * the handler it was posted to.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final ShareDialog shareDialog;
    final int messageResId;

    ToastRunnable(ShareDialog dialog, int message) {
        shareDialog = dialog;
        messageResId = message;
    }

    @Override
    public void run() {
        Toast.makeText(shareDialog.context, messageResId, Toast.LENGTH_LONG).show();
    }
}
