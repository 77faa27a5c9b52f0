/*
 * Switches the document list between its column and row layouts when the bus delivers request 20
 * with result 24 or 25. Other results on request 20, such as the selection counts (22), are
 * ignored here.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class GridLayoutSwitchListener implements EventDispatcher.ResultListener {
    final DocumentListView holder;

    GridLayoutSwitchListener(DocumentListView holder) {
        this.holder = holder;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle result) {
        switch (resultCode) {
            // Both decorations are removed before one is added, so exactly one is attached and
            // repeated switches do not stack spacing. Removing a decoration that is not attached
            // has no effect.
            case 24: {
                holder.recyclerView.removeItemDecoration(holder.columnDecoration);
                holder.recyclerView.removeItemDecoration(holder.rowDecoration);
                holder.recyclerView.addItemDecoration(holder.columnDecoration);
                holder.recyclerView.setLayoutManager(holder.columnLayoutManager);
                break;
            }
            case 25: {
                holder.recyclerView.removeItemDecoration(holder.columnDecoration);
                holder.recyclerView.removeItemDecoration(holder.rowDecoration);
                holder.recyclerView.addItemDecoration(holder.rowDecoration);
                holder.recyclerView.setLayoutManager(holder.rowLayoutManager);
                break;
            }
        }
    }
}
