/*
 * Answers request code 40 for the document list. The bundle carries file-name ids. Result 41
 * redraws the matching rows. Result 42 removes those documents from the adapter's lists and from
 * the storage root, then sends the new selected and total counts on request 20 with result 22. A
 * delete whose source is 3 scrolls to the first item and posts the whole removal to run 500 ms
 * later.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanStorage;

/**
 * Process notifying data items has been changed to update
 */
class ItemNotifyListener implements EventDispatcher.ResultListener {
    final DocumentListAdapter adapter;

    /**
     * Constructor
     *
     * @param adapter instance of DocumentListAdapter
     */
    ItemNotifyListener(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        return 40;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        // A missing or empty id list ends the call before any work.
        ArrayList<String> ids = params.getStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY");

        if (ids == null || ids.size() <= 0) {
            return;
        }

        // Adapter positions of the ids found among the documents. The call stops if none match.
        ArrayList<Integer> positions =
                NodeComparators.indexesOf(adapter.documents, ids);

        if (positions.size() == 0) {
            return;
        }

        switch (resultCode) {
            case 41: // items changed
                for (int i : positions) {
                    adapter.notifyItemChanged(i);
                }
                break;

            case 42: // items deleted
                int deleteFrom = params.getInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY");

                // Source 3: the list scrolls first so the removal can be seen, and
                // DeleteItemsRunnable repeats the delete steps after 500 ms. The count dispatch at
                // the end of this case still runs right away, so it carries the counts from before
                // the removal.
                if (deleteFrom == 3) {
                    // scroll to the item first, remove it after a delay
                    adapter.recyclerView.scrollToPosition(positions.get(0));
                    int position = positions.get(0);
                    adapter.handler.postDelayed(new DeleteItemsRunnable(this, ids, position), 500);
                } else {
                    // For each id the list is scanned from the end, and only the first match is
                    // removed, along with its entry in the selection.
                    for (String id : ids) {
                        for (int i = adapter.documents.size() - 1; i >= 0; i--) {
                            if (id.equals(adapter.documents.get(i).getFileName())) {
                                adapter.selectedDocuments.remove(adapter.documents.get(i));
                                adapter.documents.remove(i);
                                break;
                            }
                        }
                    }

                    // The storage delete runs after the in-memory removal. An IOException is only
                    // printed, which leaves the list and the storage out of step.
                    try {
                        ScanStorage.getInstance().getRoot().removeChildren(ids);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Source 1 animates the removal only when exactly one position matched. Any
                    // other source reloads the whole list.
                    if (deleteFrom == 1) {
                        // a single removed item is animated
                        if (positions.size() == 1) {
                            adapter.notifyItemRemoved(positions.get(0));
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Once the list is empty, EmptyStateRunnable sends request 50 with result 51
                    // after 500 ms.
                    if (adapter.documents.size()
                            == 0) {
                        // delay showing the empty layout
                        adapter.handler.postDelayed(new EmptyStateRunnable(this), 500);
                    }
                }

                // Reuses the adapter's shared countBundle, which SelectionCountListener reads.
                adapter.countBundle.putInt("NUM_ITEM_SELECTED", adapter.selectedDocuments.size());
                adapter.countBundle.putInt("KEY_NUM_ITEM_TOTAL", adapter.documents.size());

                adapter.actionBus.dispatchResult(20, 22, adapter.countBundle);
                break;
        }
    }
}
