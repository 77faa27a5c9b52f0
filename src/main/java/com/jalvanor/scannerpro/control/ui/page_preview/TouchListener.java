/*
 * Feeds each touch on the page image to the fragment's gesture detector and returns the detector's
 * answer. When no detector exists, it reports the event as consumed.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final PagePreviewFragment owner;

    TouchListener(PagePreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        return owner.gestureDetector == null ||
                owner.gestureDetector.onTouchEvent(motionEvent);
    }
}
