/*
 * Handles a click on the options-button guide highlight: closes the tour guide, then calls
 * onGuideMoreDone and then onGuideAddDone on the callback, if set.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class MoreGuideClickListener implements View.OnClickListener {
    final PageListGuide guide;
    final PageListGuide.GuideCallback callback;

    MoreGuideClickListener(PageListGuide guide, PageListGuide.GuideCallback callback) {
        this.guide = guide;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        guide.dismissGuide();

        if (callback != null) {
            callback.onGuideMoreDone();
            callback.onGuideAddDone();
        }
    }
}
