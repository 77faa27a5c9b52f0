/*
 * Waits for the root layout's next global layout pass, then unregisters itself and shows the tour
 * guide, so show runs once, after the views are measured.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import android.os.Build;
import android.view.ViewTreeObserver;

class HoleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TourGuide tourGuide;

    HoleLayoutListener(TourGuide tourGuide) {
        this.tourGuide = tourGuide;
    }

    @Override

    public void onGlobalLayout() {
        // The older removal method is used below Jelly Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            tourGuide.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            tourGuide.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        tourGuide.show();
    }
}
