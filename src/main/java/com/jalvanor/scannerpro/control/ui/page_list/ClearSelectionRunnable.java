/*
 * Runnable that, when run, empties the adapter's pendingPages list and changes nothing else.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

class ClearSelectionRunnable implements Runnable {

    final PageListAdapter adapter;

    ClearSelectionRunnable(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.pendingPages.clear();
    }
}
