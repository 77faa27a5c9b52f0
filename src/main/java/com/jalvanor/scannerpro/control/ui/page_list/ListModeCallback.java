package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Keeps the adapter's mode in step with the list mode sent on the event bus, redrawing every row
 * on each change.
 */
class ListModeCallback implements EventDispatcher.ResultListener {

    final PageListAdapter adapter;

    ListModeCallback(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        // Request 10 carries the list mode (11 view, 12 multi selection, 13 drag sort).
        return 10;
    }

    @Override
    public void onResult(int resultCode, Bundle resultBundle) {
        // The result code is stored as the mode as-is, with no check of its range.
        adapter.mode = resultCode;
        adapter.notifyDataSetChanged();
    }
}
