/*
 * Turns every dismissal of its RateDialog into a call to that dialog's callback with onConfirm(4,
 * 0, 0, null).
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.DialogInterface;

class RateDialogDismissListener implements DialogInterface.OnDismissListener {
    final RateDialog rateDialog;

    RateDialogDismissListener(RateDialog rateDialog) {
        this.rateDialog = rateDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.rateDialog.callback.onConfirm( 4, 0, 0, null);
    }
}
