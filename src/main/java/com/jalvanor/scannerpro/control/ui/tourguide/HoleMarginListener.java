package com.jalvanor.scannerpro.control.ui.tourguide;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Positions the step's text box once it has a measured height, using the anchor and scale
 * captured at construction.
 */
class HoleMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TourGuide tourGuide;
    final int anchorY;
    final float scale;
    final FrameLayout.LayoutParams layoutParams;

    HoleMarginListener(TourGuide tourGuide, int anchorY, float scale, FrameLayout.LayoutParams layoutParams) {
        this.tourGuide = tourGuide;
        this.anchorY = anchorY;
        this.scale = scale;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first so the margin is computed once; older APIs need the deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            tourGuide.stepBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            tourGuide.stepBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // Read inside the layout callback, when the height is no longer 0 from before layout.
        int boxHeight = tourGuide.stepBox.getHeight();

        int marginTop = tourGuide.computeMarginTop(tourGuide.step.gravity, boxHeight, anchorY, scale);
        // The left margin keeps the box's own x position; right and bottom stay 0.
        layoutParams.setMargins((int) tourGuide.stepBox.getX(), marginTop, 0, 0);

    }
}
