/*
 * Owns the page list RecyclerView. It creates and attaches the PageListAdapter and builds grid and
 * list layout managers, each with a matching spacing decoration taken from resources. It also
 * registers a LayoutSwitchListener that swaps between them. Other classes reach the adapter only
 * through these methods, which forward data, pending pages, refreshes and the sorted selection.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.model.ScanNode;

import app.scanner.util.DebugLog;
import app.scanner.util.GridSpacingItemDecoration;

import java.util.ArrayList;

class PageListController {

    RecyclerView recyclerView;
    /**
     * Spacing for the column layout. The row pair below is built the same way from doc_rows.
     */
    GridSpacingItemDecoration columnSpacing;
    GridSpacingItemDecoration rowSpacing;
    /**
     * Both managers are GridLayoutManagers, so the list layout is a grid whose span count comes
     * from doc_rows.
     */
    GridLayoutManager rowLayoutManager;
    GridLayoutManager columnLayoutManager;
    private PageListAdapter adapter;

    PageListController(Context context, RecyclerView recyclerView, EventDispatcher eventDispatcher) {
        this.recyclerView = recyclerView;
        adapter = new PageListAdapter(context, this.recyclerView, eventDispatcher);
        this.recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        this.recyclerView.setItemAnimator(itemAnimator);

        int spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        columnSpacing = new GridSpacingItemDecoration(spacing,
                context.getResources().getInteger(R.integer.doc_columns));
        rowSpacing = new GridSpacingItemDecoration(spacing,
                context.getResources().getInteger(R.integer.doc_rows));
        columnLayoutManager =
                new GridLayoutManager(context, context.getResources().getInteger(R.integer.doc_columns));
        rowLayoutManager =
                new GridLayoutManager(context, context.getResources().getInteger(R.integer.doc_rows));

        // Later layout changes arrive as dispatcher results and are applied by
        // LayoutSwitchListener.
        eventDispatcher.addListener(new LayoutSwitchListener(this));
    }

    ArrayList<ScanNode> getSelectedPages() {
        return adapter.getSortedSelection();
    }

    void scrollTo(int position) {
        this.recyclerView.scrollToPosition(position);
    }

    /**
     * Refreshes a single row when the index for the active sort order is known, and otherwise
     * redraws all rows. Example: sortBy 3 with ascending index 5 calls notifyItemChanged(5).
     * sortBy 4 with descending index -1, or any other sortBy, calls notifyDataSetChanged.
     */
    void updateList(int sortBy, int updateAscIndex, int updateDescIndex, String updatedPageId) {
        DebugLog.log("updateList " + updateAscIndex + " - " + updateDescIndex);
        if (sortBy == 3 && updateAscIndex >= 0) {
            adapter.notifyItemChanged(updateAscIndex);
        } else if (sortBy == 4 && updateDescIndex >= 0) {
            adapter.notifyItemChanged(updateDescIndex);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setData(ScanNode document, ArrayList<ScanNode> pages) {
        this.adapter.setData(document, pages);
    }

    void setPendingPages(ArrayList<ScanNode> pendingPages) {
        this.adapter.setPendingPages(pendingPages);
    }

    void refreshAfterLoadFailure() {
        this.adapter.refreshAfterLoadFailure();
    }
}
