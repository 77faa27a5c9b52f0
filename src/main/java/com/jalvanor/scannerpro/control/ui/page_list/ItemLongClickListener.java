/*
 * Long-press handler for a page item.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

    final PageListAdapter.PageViewHolder holder;
    final View view;

    ItemLongClickListener(PageListAdapter.PageViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // While a save is in progress the press is consumed and nothing else happens.
        if (holder.showWaitMessageIfSaving(view.getContext())) {
            return true;
        }
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            // a long click in normal mode switches to multi select
            if (holder.adapter.mode == 11) {
                // Clearing first means the pressed page is the only selection when multi select
                // begins.
                holder.adapter.selectedPages.clear();
                holder.adapter.selectItem(pos);
                // Request 10 with result 12 reaches ViewStateHandler, which swaps in the multi
                // select toolbar and menu.
                holder.adapter.eventDispatcher.dispatchResult(
                        10,
                        12,
                        null
                );
            }
        }
        // True in every path, so the long press is always consumed.
        return true;
    }
}
