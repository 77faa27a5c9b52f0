package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ListSortOptionCallback implements EventDispatcher.ResultListener {

    final PageListAdapter adapter;

    ListSortOptionCallback(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        // Must match the request code the dispatcher uses for sort results.
        return 10;
    }

    @Override
    public void onResult(int resultCode, Bundle resultBundle) {
        // The result code is stored as the sort mode as-is, with no check of its range.
        adapter.mode = resultCode;
        adapter.notifyDataSetChanged();
    }
}
