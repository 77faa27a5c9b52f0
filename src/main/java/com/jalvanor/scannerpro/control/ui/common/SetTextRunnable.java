/*
 * Puts a fixed string, captured at construction, into a ProgressDialogHelper's message view when
 * run.
 */
package com.jalvanor.scannerpro.control.ui.common;

class SetTextRunnable implements Runnable {
    final ProgressDialogHelper owner;
    final String text;
    SetTextRunnable(ProgressDialogHelper progressDialogHelper, String text) {
        owner = progressDialogHelper;
        this.text = text;
    }

    @Override
    public void run() {
        owner.messageView.setText(text);
    }
}
