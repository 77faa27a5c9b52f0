package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * ActionListener to update Selection Mode
 */
class SelectionModeListener implements EventDispatcher.ResultListener {
    final DocumentListAdapter adapter;

    /**
     * Constructor
     *
     * @param adapter instance of DocumentListAdapter
     */
    SelectionModeListener(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        switch (resultCode) {
            case 21: // select none
                adapter.selectedDocuments.clear();
                // Reuses the adapter's shared bundle and re-dispatches on channel 20 with result
                // 22, which SelectionCountListener reads.
                adapter.countBundle.putInt("NUM_ITEM_SELECTED", 0);
                adapter.countBundle.putInt("KEY_NUM_ITEM_TOTAL", adapter.documents.size());
                adapter.actionBus.dispatchResult(20, 22, adapter.countBundle);
                break;

            // Result 22 is this listener's own count broadcast; acting on it would loop back
            // through the same channel.
            case 22:
                //nothing to do here
                break;

            case 23: // select all
                adapter.selectedDocuments.clear();
                adapter.selectedDocuments.addAll(adapter.documents);
                adapter.countBundle.putInt("NUM_ITEM_SELECTED", adapter.selectedDocuments.size());
                adapter.countBundle.putInt("KEY_NUM_ITEM_TOTAL", adapter.documents.size());
                adapter.actionBus.dispatchResult(20, 22, adapter.countBundle);
                break;

            case 24: // grid layout
                // The view type is 0 for the grid and 1 for the list, as raw numbers.
                adapter.viewType = 0;
                break;

            case 25: // list layout
                adapter.viewType = 1;
                break;

            default:
        }
    }
}
