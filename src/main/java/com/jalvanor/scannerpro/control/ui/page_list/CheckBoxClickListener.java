/*
 * Toggles one page's selection when its check box is tapped. The page at the holder's current
 * adapter position is looked up in the adapter's pages. Whether it is already in selectedPages
 * decides between selectItem and deselectItem.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvanor.scannerpro.model.ScanNode;

class CheckBoxClickListener implements View.OnClickListener {

    final PageListAdapter.PageViewHolder holder;

    CheckBoxClickListener(PageListAdapter.PageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // -1 means the holder has no adapter position
        if (pos != RecyclerView.NO_POSITION) {
            ScanNode selected = holder.adapter.pages.get(pos);
            // Membership is tested with ScanNode equality, and the check box is then set by hand
            // to match the new state.
            if (!holder.adapter.selectedPages.contains(selected)) {
                holder.adapter.selectItem(pos);
                holder.checkBox.setChecked(true);
            } else {
                holder.adapter.deselectItem(pos);
                holder.checkBox.setChecked(false);
            }
        }
    }
}
