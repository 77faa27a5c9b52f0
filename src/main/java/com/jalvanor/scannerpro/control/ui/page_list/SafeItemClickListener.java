package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class SafeItemClickListener implements View.OnClickListener {

    final PageListAdapter.PageViewHolder holder;
    final View view;

    SafeItemClickListener(PageListAdapter.PageViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Click is dropped while the holder reports a block for this context.
        if (holder.showWaitMessageIfSaving(view.getContext())) {
            return;
        }
        holder.handleClick();
    }

}
