/*
 * Click listener that forwards every tap to the page view holder's own onClick with the same view.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class PageClickListener implements View.OnClickListener {

    final PageListAdapter.PageViewHolder holder;

    PageClickListener(PageListAdapter.PageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.onClick(v);
    }
}
