/*
 * Connects a RecyclerView to a DocumentListAdapter and prepares two grid layout managers, each
 * with a matching spacing decoration: one sized by the doc_columns integer resource and one by
 * doc_rows. The constructor registers a GridLayoutSwitchListener on the event bus and hands it
 * this object, whose package-visible managers and decorations it can reach. Selection queries and
 * new document lists pass straight through to the adapter.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.model.ScanNode;

import java.util.ArrayList;

import app.scanner.util.GridSpacingItemDecoration;

class DocumentListView {
    RecyclerView recyclerView;
    private DocumentListAdapter mAdapter;

    GridLayoutManager columnLayoutManager;
    GridLayoutManager rowLayoutManager;
    GridSpacingItemDecoration columnDecoration;
    GridSpacingItemDecoration rowDecoration;

    DocumentListView(Context context, RecyclerView recyclerView, EventDispatcher bus) {
        this.recyclerView = recyclerView;

        // recycler list
        mAdapter = new DocumentListAdapter(context, recyclerView, bus);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Both decorations use the same grid_item_spacing pixel value and differ only in span
        // count.
        int space = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        columnDecoration = new GridSpacingItemDecoration(space, context.getResources().getInteger(R.integer.doc_columns));
        rowDecoration = new GridSpacingItemDecoration(space, context.getResources().getInteger(R.integer.doc_rows));
        columnLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.doc_columns));
        rowLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.doc_rows));

        // Registered after every field has been assigned, so the listener never sees a half-built
        // object.
        bus.addListener(new GridLayoutSwitchListener(this));
    }

    /**
     * Selection state lives in the adapter; this returns the list the adapter gives back.
     */
    ArrayList<ScanNode> getSelectedDocuments() {
        return mAdapter.getSelectedDocuments();
    }

    public void setDocuments(ArrayList<ScanNode> path) {
        mAdapter.setDocuments(path);
    }
}
