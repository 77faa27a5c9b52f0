package com.jalvanor.scannerpro.control.ui.page_list;

/**
 * Reports the thumbnail outcome to the holder. The position is fixed at bind time and only appears
 * in log text.
 */
class ThumbnailLoadCallback implements c.m.b.l {

    final PageListAdapter adapter;
    final int position;
    final PageListAdapter.PageViewHolder holder;

    ThumbnailLoadCallback(PageListAdapter adapter, int position, PageListAdapter.PageViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        c.d.a.a.a.b_2.a("onBindViewHolder onSuccess: " + position);
        holder.onThumbnailLoaded();
    }

    @Override
    public void a() {
        c.d.a.a.a.b_2.a("onBindViewHolder onError: " + position);
        holder.onThumbnailFailed();
    }
}
