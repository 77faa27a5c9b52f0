package com.jalvanor.scannerpro.control.ui.page_preview;

import android.support.v4.view.ViewPager;

/**
 * Keeps the arrows, page counter and title in step with the page the pager shows.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PagePreviewActivity activity;

    PageChangeListener(PagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.showPage(position);
    }
}
