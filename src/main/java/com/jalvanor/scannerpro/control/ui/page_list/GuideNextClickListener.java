/*
 * Handles a click on the highlight that ShowMoreGuideRunnable shows: closes the tour guide, then
 * calls onGuideSaveDone on that runnable's callback, if set.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class GuideNextClickListener implements View.OnClickListener {
    final ShowMoreGuideRunnable owner;

    GuideNextClickListener(ShowMoreGuideRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.guide.dismissGuide();

        PageListGuide.GuideCallback callback = owner.callback;
        if (callback != null) {
            callback.onGuideSaveDone();
        }
    }
}
