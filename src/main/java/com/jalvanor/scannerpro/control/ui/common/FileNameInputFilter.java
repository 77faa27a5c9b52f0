package com.jalvanor.scannerpro.control.ui.common;

import android.text.InputFilter;
import android.text.Spanned;

class FileNameInputFilter implements InputFilter {

    final RenameDialog dialog;

    FileNameInputFilter(RenameDialog renameDialog) {
        dialog = renameDialog;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a deletion or a cleared span; returning null keeps the edit
        // unchanged.
        if (source.length() < 1) return null;
        // Only the final character of the inserted text is checked, which covers one typed key at
        // a time.
        char last = source.charAt(source.length() - 1);
        String reserved = "?:\"*|/\\<>";
        if (reserved.indexOf(last) > -1) {
            // Drops just that reserved character and keeps whatever came before it in the same
            // insertion.
            return source.subSequence(0, source.length() - 1);
        }
        return null;
    }
}
