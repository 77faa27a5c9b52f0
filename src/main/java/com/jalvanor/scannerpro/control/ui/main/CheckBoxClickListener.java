/*
 * Toggles the tapped row's document in the adapter's selection when its check box is clicked, then
 * sets the box to match, the same way the multi-select branch of handleItemAction does.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvanor.scannerpro.model.ScanNode;

class CheckBoxClickListener implements View.OnClickListener {
    final DocumentListAdapter.DocumentViewHolder holder;

    CheckBoxClickListener(DocumentListAdapter.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns NO_POSITION while the row is detached or waiting for layout,
        // so the click is dropped rather than indexing documents with -1.
        if (position != RecyclerView.NO_POSITION) {
            ScanNode document = holder.adapter.documents.get(position);
            if (!holder.adapter.selectedDocuments.contains(document)) {
                holder.adapter.addSelection(position);
                holder.checkBox.setChecked(true);
            } else {
                holder.adapter.removeSelection(position);
                holder.checkBox.setChecked(false);
            }
        }

    }
}
