/*
 * Cancels the sort dialog when the cancel button is clicked, and does nothing if buildDialog has
 * not created it yet.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class SortCancelListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    SortCancelListener(SortByDialog dialog) {
        this.sortDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (sortDialog.dialog != null) {
            sortDialog.dialog.cancel();
        }
    }
}
