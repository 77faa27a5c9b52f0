/*
 * Click handler for one suggestion chip. It appends the chip's text to the rename input instead of
 * replacing it, then moves the cursor to the end. The appended text still passes through the
 * input's filters.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.annotation.SuppressLint;
import android.view.View;

class SuggestionClickListener implements View.OnClickListener {

    final RenameDialog dialog;
    final String text;

    SuggestionClickListener(RenameDialog renameDialog, String t) {
        dialog = renameDialog;
        text = t;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        dialog.nameInput.setText(dialog.nameInput.getText() + text);
        dialog.nameInput.setSelection(dialog.nameInput.getText().length());
    }
}
