/*
 * Connects ConfirmDialog's buttons to a DeleteConfirmDialog: negative cancels its dialog, positive
 * reports its targetId to the callback with zeros and null text.
 */
package com.jalvanor.scannerpro.control.ui.common;

class DeleteConfirmListener implements ConfirmDialog.ConfirmDialogListener{
    final DeleteConfirmDialog dialog;
    DeleteConfirmListener(DeleteConfirmDialog dialog) {
      this.dialog=dialog;
    }
    @Override
    public void onDismiss() {

    }

    @Override
    public void onNegativeClick() {
      dialog.dialog.cancel();
    }

    @Override
    public void onPositiveClick() {
      dialog.callback.onConfirm(dialog.targetId,0,0,null);
    }
}
