/*
 * Forwards a tap on the whole row to the holder's handleItemAction, which opens the document or
 * toggles its selection depending on the mode.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final DocumentListAdapter.DocumentViewHolder holder;

    ItemClickListener(DocumentListAdapter.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.handleItemAction();
    }
}
