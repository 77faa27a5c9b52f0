/*
 * Listens on request code 10 and switches MainActivity's toolbar between three layouts. The add
 * FAB is set visible after the switch, but that line runs only for the cases that break out: 11
 * and 14. Case 12 returns early, which leaves the FAB hidden. Unknown codes change nothing.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Listener for changing toolbar mode
 */
class ToolbarModeListener implements EventDispatcher.ResultListener {
    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    ToolbarModeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 10;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        switch (resultCode) {
            // Shows the normal toolbar, collapses the selection sheet, unlocks the drawer and
            // restores the menu icon.
            case 11: // normal mode
                activity.normalToolbarView.setVisibility(View.VISIBLE);
                activity.selectFileToolbarView.setVisibility(View.GONE);
                activity.selectFileSheet.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                activity.actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
                break;

            // The return skips the FAB line at the end, so the FAB set to GONE here stays hidden
            // while in select mode.
            case 12: // select file mode
                activity.addFabMenu.setVisibility(View.GONE);
                activity.normalToolbarView.setVisibility(View.GONE);
                activity.selectFileToolbarView.setVisibility(View.VISIBLE);
                activity.selectFileSheet.setSheetState(BottomSheetBehavior.STATE_EXPANDED);
                activity.actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_48dp);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                return;

            // The FAB is hidden here, but the break leads on to the line after the switch, which
            // makes it visible again. In guiding mode the FAB therefore ends up shown, while the
            // title, the more button and the empty area stay hidden.
            case 14: // guiding mode
                activity.moreActionButton.setVisibility(View.GONE);
                activity.titleView.setVisibility(View.GONE);
                activity.actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_48dp);
                activity.emptyFolderContainer.setVisibility(View.GONE);
                activity.addFabMenu.setVisibility(View.GONE);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;

            default:
                return;
        }

        // Reached only after a break, that is, for results 11 and 14.
        activity.addFabMenu.setVisibility(View.VISIBLE);
    }
}
