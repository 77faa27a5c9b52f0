/*
 * Feeds each touch to a GestureDetector and maps a fling to one of four callbacks, chosen by the
 * axis that moved more. Subclasses override only the empty callbacks they need.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells a fling's main direction; every lifted finger also ends the swipe.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed, or the detector drops the rest of the gesture
                // and onFling never comes.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A tie counts as vertical. Example: dx 150, dy 40, velocityX 300 gives a right
                // swipe. dx 50, dy -50 is vertical, but 50 is below 100, so nothing fires.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Both the distance and the speed on that axis must reach 100, in pixels and
                    // pixels per second.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        // Runs on every ACTION_UP, fling or not, after the detector has handled it. A swipe
        // callback therefore comes before onSwipeEnd. A cancelled gesture gets no onSwipeEnd.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onSwipeEnd();
        }
        return handled;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeEnd() {
    }
}
