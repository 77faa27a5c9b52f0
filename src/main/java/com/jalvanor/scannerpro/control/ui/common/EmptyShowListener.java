/*
 * Show listener that RenameDialog.onCreate attaches; it keeps a reference to the dialog and does
 * nothing when the dialog appears.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.DialogInterface;

class EmptyShowListener implements DialogInterface.OnShowListener {

    final RenameDialog dialog;

    EmptyShowListener(RenameDialog renameDialog) {
        dialog = renameDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
