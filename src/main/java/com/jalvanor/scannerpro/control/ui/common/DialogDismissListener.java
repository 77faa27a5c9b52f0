/*
 * Forwards a ConfirmDialog's dismissal to its listener when one is set, reading the listener at
 * dismiss time so a later setListener still applies.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ConfirmDialog owner;
    DialogDismissListener(ConfirmDialog confirmDialog) {
        owner=confirmDialog;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (owner.listener!=null)
            owner.listener.onDismiss();
    }
}
