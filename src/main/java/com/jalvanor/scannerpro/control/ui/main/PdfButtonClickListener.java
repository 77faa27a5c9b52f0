/*
 * Makes the row's save-as-PDF button behave exactly like a tap on the row by calling the holder's
 * handleItemAction.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class PdfButtonClickListener implements View.OnClickListener {
    final DocumentListAdapter.DocumentViewHolder holder;

    PdfButtonClickListener(DocumentListAdapter.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.handleItemAction();
    }
}
