/*
 * A long press in mode 11 clears the earlier selection, makes the pressed document the only one
 * (count 1 sent as 20/22), and dispatches 10/12 with no data.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final DocumentListAdapter.DocumentViewHolder holder;

    ItemLongClickListener(DocumentListAdapter.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            if (holder.adapter.viewMode == 11) {
                holder.adapter.selectedDocuments.clear();
                holder.adapter.addSelection(position);
                holder.adapter.actionBus
                        .dispatchResult(10, 12, null);
            }
        }
        // Returning true consumes the long press in every case, even in mode 12, so no click
        // follows it.
        return true;
    }
}
