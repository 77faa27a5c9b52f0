/*
 * On every touch, asks the container's parent not to intercept the gesture, and returns false so
 * the event still reaches the view's other handlers.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import android.view.MotionEvent;
import android.view.View;

class HoleTouchListener implements View.OnTouchListener {
    final FrameLayoutWithHole hole;

    HoleTouchListener(FrameLayoutWithHole hole) {
        this.hole = hole;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        hole.container.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
