/*
 * Forwards a click on a document item to the holder's callback, passing the clicked view's id and
 * the holder's current adapter position.
 */
package com.jalvanor.scannerpro.control.ui.copy_move;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final CopyMoveActivity.DocumentAdapter.DocumentViewHolder holder;
    ItemClickListener(CopyMoveActivity.DocumentAdapter.DocumentViewHolder documentViewHolder) {
        this.holder = documentViewHolder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects where the item is now rather than
        // where it was when bound.
        holder.callback.onTargetSelected(v.getId(), holder.getAdapterPosition());
    }
}
