/*
 * Updates the more menu's view toggle to offer the other layout: viewType 0 shows the list icon
 * and label, and any other value shows the grid ones.
 */
package com.jalvanor.scannerpro.control.ui.main;

import com.jalvanor.scannerpro.R;

class ViewModeRunnable implements Runnable {
    final MainActivity activity;

    ViewModeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.viewType == 0) {
            activity.moreMenu.setViewToggle(R.drawable.ic_view_list_24dp, R.string.view_as_list);
        } else {
            activity.moreMenu.setViewToggle(R.drawable.ic_view_grid_24dp, R.string.view_as_grid);
        }
    }
}
