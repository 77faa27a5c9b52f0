/*
 * Forwards every dismissal of a RadioListDialog, including the one that follows a selection, to
 * its listener's onCancel, and does nothing when no listener is set.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final RadioListDialog dialog;

    DialogDismissListener(RadioListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        RadioListDialog.Listener listener = dialog.listener;
        if (listener != null)
            listener.onCancel();
    }
}
