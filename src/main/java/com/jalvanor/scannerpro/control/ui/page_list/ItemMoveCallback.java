/*
 * Supports drag-to-reorder in the page list's RecyclerView. Items can be dragged in all four
 * directions but cannot be swiped. Each onMove walks the dragged page one slot at a time through
 * adapter.pages, exchanging both list slots and page numbers. When the drag ends, clearView saves
 * the numbers and updates the document's image files, but only if a move happened.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.model.ScanNode;

import java.io.IOException;
import java.util.Collections;

class ItemMoveCallback extends ItemTouchHelper.Callback {
    final PageListAdapter adapter;
    /**
     * Set by every onMove call, including ignored ones, and reset at the end of clearView;
     * clearView saves only when it is true.
     */
    boolean moved = false;

    ItemMoveCallback(PageListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Only drag flags are built, so swiping is off and onSwiped never has work to do.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.START | ItemTouchHelper.END;
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        moved = true;

        int originalPos = source.getAdapterPosition();
        int newPos = target.getAdapterPosition();

        // A position equal to pages.size() lies past the last page, and a view with no adapter
        // position has no slot; such moves change nothing, but moved stays true and the move is
        // still reported as handled.
        if (originalPos == RecyclerView.NO_POSITION || newPos == RecyclerView.NO_POSITION ||
                newPos == adapter.pages.size() ||
                originalPos == adapter.pages.size()) {
            return true;
        }

        // Dragging from 1 to 3 swaps slots 1 and 2, then 2 and 3, so the page from slot 1 ends at
        // 3 and the two between shift up by one; exchanging numbers before each swap keeps each
        // number tied to its slot.
        if (originalPos < newPos) {
            for (int i = originalPos; i < newPos; i++) {
                ScanNode originPage = adapter.pages.get(i);
                ScanNode targetPage = adapter.pages.get(i + 1);

                int originPos = originPage.getNPage();
                // During the drag only setPositionOnly is used; clearView later reapplies every
                // number through setNPage.
                originPage.setPositionOnly(targetPage.getNPage());
                targetPage.setPositionOnly(originPos);

                Collections.swap(adapter.pages, i, i + 1);
            }
        } else {
            for (int i = originalPos; i > newPos; i--) {
                ScanNode originPage = adapter.pages.get(i);
                ScanNode targetPage = adapter.pages.get(i - 1);

                int originPos = originPage.getNPage();
                originPage.setPositionOnly(targetPage.getNPage());
                targetPage.setPositionOnly(originPos);

                Collections.swap(adapter.pages, i, i - 1);
            }
        }

        // A single move notification covers the whole jump from the start slot to the end slot.
        adapter.notifyItemMoved(originalPos, newPos);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder,
                         int i) {
    }

    /**
     * Called when a view is requested to be cleared.
     *
     * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
     * @param viewHolder   The View that was interacting with the user.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A drag that never reached onMove saves nothing and skips the refresh.
        if (this.moved) {
            try {
                for (ScanNode page : adapter.pages) {
                    // Writes each page's current number back through setNPage before the document
                    // updates its image files; an IOException is logged and shown to the user as a
                    // toast.
                    page.setNPage(page.getNPage());
                }

                adapter.document.updateImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(recyclerView.getContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }

            // The full refresh runs even after a failed save, so the list redraws in its in-memory
            // order.
            adapter.notifyDataSetChanged();
        }

        this.moved = false;
    }
}
