/*
 * Handles results for request code 20 by changing the page list adapter's view type or selection.
 * Codes 24 and 25 set viewType to 0 or 1. Code 23 selects every page and code 21 clears the
 * selection, and both then send result 22 with the selected and total counts.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ListSelectionCallback implements EventDispatcher.ResultListener {

    final PageListAdapter adapter;

    ListSelectionCallback(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle resultBundle) {
        // Any other result code, 22 included, is ignored.
        switch (resultCode) {
            case 24:
                adapter.viewType = 0;
                break;
            case 25:
                adapter.viewType = 1;
                break;
            case 23:
                adapter.selectedPages.clear();
                // Clearing first makes the selection match the page list, so with 5 pages both
                // counts sent are 5.
                adapter.selectedPages.addAll(adapter.pages);

                // The adapter's shared resultBundle is reused, so any keys already in it go out
                // with this result too.
                adapter.resultBundle.putInt("NUM_ITEM_SELECTED",
                        adapter.selectedPages.size());
                adapter.resultBundle.putInt("KEY_NUM_ITEM_TOTAL",
                        adapter.pages.size());

                adapter.eventDispatcher.dispatchResult(
                        20,
                        22,
                        adapter.resultBundle);
                break;
            case 21:
                // After clearing, the selected count sent is 0, while the total still counts every
                // page.
                adapter.selectedPages.clear();

                adapter.resultBundle.putInt("NUM_ITEM_SELECTED",
                        adapter.selectedPages.size());
                adapter.resultBundle.putInt("KEY_NUM_ITEM_TOTAL",
                        adapter.pages.size());

                adapter.eventDispatcher.dispatchResult(
                        20,
                        22,
                        adapter.resultBundle);
                break;
        }
    }
}
