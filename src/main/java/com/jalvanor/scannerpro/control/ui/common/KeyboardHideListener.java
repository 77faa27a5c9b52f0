/*
 * Dismiss listener for RenameDialog that toggles the soft keyboard through the input method
 * service. It pairs with the forced show in showWithText, so the keyboard does not stay up after
 * the dialog closes.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class KeyboardHideListener implements DialogInterface.OnDismissListener {

    final RenameDialog dialog;
    KeyboardHideListener(RenameDialog renameDialog) {
        dialog = renameDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(3, 0);
    }
}
