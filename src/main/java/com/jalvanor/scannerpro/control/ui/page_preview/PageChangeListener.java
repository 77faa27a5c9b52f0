package com.jalvanor.scannerpro.control.ui.page_preview;

import android.support.v4.view.ViewPager;

/**
 * Updates the arrows, the page counter and the title when the user swipes to another page.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PagePreviewActivity activity;

    PageChangeListener(PagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager does not report the initially shown page here, only later changes.
        activity.showPage(position);
    }
}
