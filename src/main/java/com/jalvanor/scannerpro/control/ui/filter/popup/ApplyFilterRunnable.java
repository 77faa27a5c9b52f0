/*
 * Background pass started by FilterMenu.bindPage that filters the page's original bitmap with its
 * stored filter and level. It then posts ShowPreviewRunnable through the seekbar so the controls
 * come back on the UI thread. TEXT pages are built in two stages: the page's colour filter and
 * colour level first, then the text filter on top.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import app.filter.BitmapUtils;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

import org.opencv.core.Mat;

class ApplyFilterRunnable implements Runnable {
    final FilterMenu menu;

    ApplyFilterRunnable(FilterMenu filterMenu) {
        this.menu         = filterMenu;
    }

    @Override
    public void run() {
        // Runs the page's current filter; the result is not kept here
        if (menu.page.getFilter() == FilterManager.FilterType.TEXT){
            Mat src = BitmapUtils.bitmapToMat(menu.page.loadOriginalBitmap());
            Mat base = FilterManager.getInstance().applyFilterToMat(src, menu.page.getColorFilter(), menu.page.getColorLevel(),true);
            FilterManager.getInstance().applyFilterToMat(base, FilterManager.FilterType.TEXT, menu.page.getFilterLevel(), true);
            base.release();
        }else {
            FilterManager.getInstance().applyFilter(menu.page.loadOriginalBitmap(), menu.page.getFilter(), menu.page.getFilterLevel(), true);
        }
        // View.post queues the re-enable on the UI thread, so it runs only after the filter work
        // above has returned.
        menu.seekbar.post(new ShowPreviewRunnable(this));
    }
}
