/*
 * Keeps the page list in step with request code 40, whose bundle lists page file names. Result 41
 * refreshes the rows of those pages. Result 42 removes those pages from the adapter's pages and
 * selectedPages, then from the document. If no page is left, it sends request 50 with result 51,
 * which DeleteEmptyHandler uses to leave the screen. Otherwise it sends request 20 with result 22
 * and the new counts to SelectionCountHandler.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

import java.io.IOException;
import java.util.ArrayList;

class RecyclerNotifyHandler implements EventDispatcher.ResultListener {

    final PageListAdapter adapter;

    RecyclerNotifyHandler(PageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        return 40;
    }

    @Override
    public void onResult(int resultCode, android.os.Bundle data) {
        ArrayList<String> removedIds = data.getStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY");
        // A missing or empty list does nothing, whatever the result code.
        if (removedIds != null && removedIds.size() > 0) {
            // 41: the listed pages changed, 42: the listed pages were removed
            switch (resultCode) {
                case 41:
                    // The break stops after the first match, so each row is notified at most once
                    // even if an id repeats.
                    for (int i = 0; i < adapter.pages.size(); i++) {
                        for (String removedId : removedIds) {
                            if (removedId.equals(adapter.pages.get(i).getFileName())) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    break;
                case 42:
                    int lowestRemovedPos = -1;
                    for (String removedId : removedIds) {
                        // The scan runs from the end and stops at the first match, so each id
                        // removes at most one page. Example: ids [b] and pages [a, b, c] give
                        // position 1 and leave [a, c].
                        for (int i = adapter.pages.size() - 1; i >= 0; i--) {
                            if (removedId.equals(adapter.pages.get(i).getFileName())) {
                                // Only the position of the first id's match is kept; later ids do
                                // not change it.
                                if (lowestRemovedPos < 0) {
                                    lowestRemovedPos = i;
                                }
                                adapter.selectedPages.remove(adapter.pages.get(i));
                                adapter.pages.remove(i);
                                break;
                            }
                        }
                    }
                    // The adapter's lists are already changed before this call, so a failure here
                    // is only printed.
                    try {
                        adapter.document.removeChildren(removedIds);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (adapter.pages.size() == 0) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(adapter.document.getFileName());
                        android.os.Bundle b = new Bundle();
                        b.putStringArrayList("ACTION_ACTIVITY_DELETE_EMPTY_DOCUMENT_ID_LIST_KEY", list);
                        adapter.eventDispatcher.dispatchResult(
                                50,
                                51,
                                b
                        );
                    } else {
                        // Example: FROM_KEY 1 with one removed id at position 1 animates just that
                        // row, then posts an AdapterRangeUpdater 800 ms later on the
                        // RecyclerView's handler. Any other case rebinds the whole list.
                        if (data.getInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY") == 1
                                && removedIds.size() <= 1) {
                            adapter.notifyItemRemoved(lowestRemovedPos);
                            adapter.recyclerView.getHandler().postDelayed(
                                    new AdapterRangeUpdater(RecyclerNotifyHandler.this, lowestRemovedPos),
                                    800
                            );
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // Counts are read after the removals, so the title and select-all box show
                        // what is left.
                        adapter.resultBundle.putInt("NUM_ITEM_SELECTED", adapter.selectedPages.size());
                        adapter.resultBundle.putInt("KEY_NUM_ITEM_TOTAL", adapter.pages.size());
                        adapter.eventDispatcher.dispatchResult(
                                20,
                                22,
                                adapter.resultBundle
                        );
                    }
                    break;
            }
        }
    }
}
