/*
 * Turns a confirmed single tap on the page image into onItemSelected(null, 0) on the fragment's
 * listener, if that listener is set, and always reports the tap as handled.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
    final PagePreviewFragment owner;

    SingleTapListener(PagePreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (owner.callback != null) {
            owner.callback.onItemSelected(null, 0);
        }
        return true;
    }
}
