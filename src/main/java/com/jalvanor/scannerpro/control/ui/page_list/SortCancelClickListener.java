/*
 * Cancel button handler for SortByDialog: cancels the created AlertDialog, and does nothing if
 * createDialog has not been called yet.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class SortCancelClickListener implements View.OnClickListener {
    final SortByDialog owner;

    SortCancelClickListener(SortByDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog != null) {
            owner.dialog.cancel();
        }
    }
}
