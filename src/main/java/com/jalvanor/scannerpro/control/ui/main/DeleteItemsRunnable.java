package com.jalvanor.scannerpro.control.ui.main;

import java.io.IOException;
import java.util.ArrayList;

import com.jalvanor.scannerpro.model.ScanStorage;

/**
 * Removes deleted documents from the adapter and the storage, then notifies the adapter
 */
class DeleteItemsRunnable implements Runnable {

    final ItemNotifyListener owner;
    final ArrayList<String> ids;
    final int position;

    /**
     * Constructor
     *
     * @param listener      ItemNotifyListener instance
     * @param ids           array list of deleted documents
     * @param shownPosition adapter position of the removed item
     */
    DeleteItemsRunnable(ItemNotifyListener listener, ArrayList<String> ids, int shownPosition) {
        this.owner = listener;
        this.ids = ids;
        this.position = shownPosition;
    }

    @Override
    public void run() {
        // For each id, only the last matching document is removed, and it is also dropped from the
        // selection.
        for (String id : ids) {
            for (int i = owner.adapter.documents.size() - 1; i >= 0; i--) {
                if (id.equals(owner.adapter.documents.get(i).getFileName())) {
                    owner.adapter.selectedDocuments.remove(owner.adapter.documents.get(i));
                    owner.adapter.documents.remove(i);
                    break;
                }
            }
        }

        try {
            // Storage removal follows the list update; on an IOException the list already lacks
            // the items while storage may still hold them.
            ScanStorage.getInstance().getRoot().removeChildren(ids);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Notifies a single removal at the saved position, even when several ids were deleted.
        owner.adapter.notifyItemRemoved(position);

        // The 500 ms delay lets the removal animation play before the empty layout appears.
        if (owner.adapter.documents.size()
                == 0) {
            // delay showing the empty layout
            owner.adapter.handler.postDelayed(new DelayedRefreshRunnable(this), 500);
        }
    }
}
