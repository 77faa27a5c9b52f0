/*
 * When the tour-guide highlight is tapped, dismisses the guide through the controller and then
 * tells the optional callback that the guide was tapped.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

/**
 * Click listener for Tour guide highlight
 */
class TourGuideClickListener implements View.OnClickListener {
    final TourGuideRunnable owner;

    TourGuideClickListener(TourGuideRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public void onClick(View v) {
        owner.controller.closeGuide();

        if (owner.callback != null) {
            owner.callback.onGuideTapped();
        }
    }
}
