/*
 * Handles a click on the share-button guide highlight: closes the current tour guide, then calls
 * onGuideCopyDone on the callback, if one was given.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class ShareGuideClickListener implements View.OnClickListener {
    final PageListGuide guide;
    final PageListGuide.GuideCallback callback;

    ShareGuideClickListener(PageListGuide guide, PageListGuide.GuideCallback callback) {
        this.guide = guide;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        guide.dismissGuide();

        if (callback != null) {
            callback.onGuideCopyDone();
        }
    }
}
