/*
 * Runnable that sets the icon and label of the view mode entry in the more actions menu from the
 * activity's viewType.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import com.jalvanor.scannerpro.R;

class ViewModeToggleRunnable implements Runnable {

    final PageListActivity activity;

    ViewModeToggleRunnable(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // viewType 0 gets the list icon and label; any other value gets the grid ones.
        if (activity.viewType == 0) {
            activity.moreActionMenu.setViewModeLabel(
                    R.drawable.ic_view_list_24dp,
                    R.string.view_as_list
            );
        } else {
            activity.moreActionMenu.setViewModeLabel(
                    R.drawable.ic_view_grid_24dp,
                    R.string.view_as_grid
            );
        }
    }
}
