/*
 * Renders a preview of one filter type at one level for the page bound to FilterMenu and hands the
 * bitmap to the menu's FilterListener. FilterMenu.selectFilter posts it to the background handler
 * each time a filter tile is tapped.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.graphics.Bitmap;

import app.filter.BitmapUtils;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

import org.opencv.core.Mat;

class FilterApplyTask implements Runnable {
    final FilterManager.FilterType type;
    final int level;
    final FilterMenu menu;

    FilterApplyTask(FilterMenu menu, FilterManager.FilterType type, int level) {
        this.menu = menu;
        this.type = type;
        this.level = level;
    }


    @Override
    public void run() {
        // Does nothing until bindPage has supplied a page, and nothing when no seekbar callback
        // was given.
        if (menu.seekbarCallback != null && menu.page != null) {
            Bitmap output;
            if (type == FilterManager.FilterType.TEXT){
                Mat src = BitmapUtils.bitmapToMat(menu.page.loadOriginalBitmap());
                Mat base = FilterManager.getInstance().applyFilterToMat(src, menu.page.getColorFilter(), menu.page.getColorLevel(),true);
                // Here the caller's level drives the text filter, while the colour stage keeps the
                // page's stored colour filter and colour level.
                Mat out = FilterManager.getInstance().applyFilterToMat(base, FilterManager.FilterType.TEXT, level, true);
                output = BitmapUtils.matToBitmap(out);
                out.release();
            }else {
                output = FilterManager.getInstance().applyFilter(menu.page.loadOriginalBitmap(), type, level, false);
            }
            // Runs on the thread behind EasyScannerApplication's background handler, not through a
            // View.post as ShowPreviewRunnable does.
            menu.seekbarCallback.onFilterApplied(type, level, output);
        }
    }
}
