/*
 * Listener for the close confirmation on the filter screen. Confirming finishes the owner's
 * activity when it has one; declining or dismissing the dialog does nothing.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;

class ToolbarCloseListener implements ConfirmDialog.ConfirmDialogListener {
    final FilterFragment owner;

    ToolbarCloseListener(FilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveClick() {
        if (owner.activity != null) {
            owner.activity.finish();
        }
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onDismiss() {
    }

}
