/*
 * Posted by ApplyFilterRunnable to the seekbar once the background filter pass returns. On the UI
 * thread it shows the value label and restores the seekbar to enabled and fully opaque.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.view.View;

class ShowPreviewRunnable implements Runnable {
    final ApplyFilterRunnable task;

    ShowPreviewRunnable(ApplyFilterRunnable applyFilterRunnable) {
        this.task = applyFilterRunnable;
    }

    @Override
    public void run() {
        task.menu.filterValue.setVisibility(View.VISIBLE);
        task.menu.seekbar.setEnabled(true);
        task.menu.seekbar.setAlpha(1f);
    }
}
