/*
 * Starts a drag as soon as a finger goes down on the view, with no long press needed.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {

    final PageListAdapter.PageViewHolder holder;
    final PageListAdapter.PageViewHolder.ItemEventListener callback;

    DragTouchListener(
            PageListAdapter.PageViewHolder holder,
            PageListAdapter.PageViewHolder.ItemEventListener callback
    ) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            callback.onDragStart(holder);
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still run.
        return false;
    }
}
