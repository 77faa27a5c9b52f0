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
        // Every inserted character is checked, so a pasted name loses its reserved characters too.
        String reserved = "?:\"*|/\\<>";
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (reserved.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
        }
        // Drops just the reserved characters and keeps the rest of the same insertion.
        return kept.length() == end - start ? null : kept;
    }
}
