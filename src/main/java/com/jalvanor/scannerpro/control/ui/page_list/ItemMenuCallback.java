/*
 * Callback for a page item's drag handle and menu. Drags go to the adapter's touch helper.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.R;

class ItemMenuCallback implements PageListAdapter.PageViewHolder.ItemEventListener {

    final PageListAdapter adapter;

    ItemMenuCallback(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDragStart(PageListAdapter.PageViewHolder child) {
        this.adapter.touchHelper.startDrag(child);
    }

    @Override
    public void onMenuItemSelected(int id, int pos) {
        // Both ids go into the shared tempBundle for every menu id, before the id is checked; pos
        // must be a valid index into pages.
        adapter.tempBundle.putString("KEY_ACTION_SHOW_DOCUMENT_ID", adapter.document.getFileName());
        adapter.tempBundle.putString("KEY_ACTION_SHOW_PAGE_ID", adapter.pages.get(pos).getFileName());
        if (id == R.id.btSaveAsPDF) {
            
            Bundle bundle4 = new Bundle();
            bundle4.putString("item_id", "PAGE_LIST_VIEW_ITEM_SAVE_PDF");
            bundle4.putString("content_type", "CONTENT_TYPE_ACTION");
            // Before dispatching, a save-as-PDF selection is logged as a select_content analytics
            // event.
            adapter.analytics.logEvent("select_content", bundle4);

            adapter.eventDispatcher.dispatchResult(
                    30,
                    32,
                    adapter.tempBundle
            );
        }
    }
}
