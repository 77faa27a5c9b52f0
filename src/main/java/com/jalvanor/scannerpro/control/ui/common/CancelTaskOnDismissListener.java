/*
 * Cancels the SaveAsDialog's running size task when its dialog is dismissed, so an estimate does
 * not keep running after the dialog has closed.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.DialogInterface;

import app.scanner.util.DebugLog;

class CancelTaskOnDismissListener implements DialogInterface.OnDismissListener {

    final SaveAsDialog host;

    CancelTaskOnDismissListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (host.sizeTask != null) {
            DebugLog.log("mAlertDialog:  onCancel: cancelTask");
            host.sizeTask.cancel();
        }
    }

}
