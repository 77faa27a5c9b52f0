/*
 * Picasso callback for one page thumbnail. position is used only in the log lines.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import com.squareup.picasso.Callback;

import app.scanner.util.DebugLog;

class ThumbnailLoadCallback implements Callback {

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
        DebugLog.log("onBindViewHolder onSuccess: " + position);
        // On success only this holder changes: its loading view is hidden.
        holder.hideLoadingView();
    }

    @Override
    public void onError() {
        DebugLog.log("onBindViewHolder onError: " + position);
        // On failure the adapter is asked to refresh.
        adapter.refreshAfterLoadFailure();
    }
}
