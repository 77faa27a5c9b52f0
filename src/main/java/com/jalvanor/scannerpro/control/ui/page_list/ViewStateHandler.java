/*
 * Switches the page list screen between its three modes for request code 10. Each mode shows
 * exactly one of the three toolbars and hides the other two as GONE at once. The bottom menu and
 * the multi select menu are animated in or out through the activity.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;
import android.view.View;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ViewStateHandler implements EventDispatcher.ResultListener {

    final PageListActivity activity;

    ViewStateHandler(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 10;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // 11: normal, 12: multi select, 13: change page position
        switch (resultCode) {
            // Normal and change-position modes both show the bottom menu and hide the multi select
            // menu; only multi select does the reverse.
            case 11:
                activity.normalToolbar.setVisibility(View.VISIBLE);
                activity.selectFileToolbar.setVisibility(View.GONE);
                activity.changePositionToolbar.setVisibility(View.GONE);
                // Null is passed because nothing has to run when the animation ends.
                activity.animateIn(activity.bottomMenuView, null);
                activity.animateOut(activity.multiSelectMenuView, null);
                break;
            case 12:
                activity.normalToolbar.setVisibility(View.GONE);
                activity.selectFileToolbar.setVisibility(View.VISIBLE);
                activity.changePositionToolbar.setVisibility(View.GONE);
                activity.animateOut(activity.bottomMenuView, null);
                activity.animateIn(activity.multiSelectMenuView, null);
                break;
            case 13:
                activity.normalToolbar.setVisibility(View.GONE);
                activity.selectFileToolbar.setVisibility(View.GONE);
                activity.changePositionToolbar.setVisibility(View.VISIBLE);
                activity.animateIn(activity.bottomMenuView, null);
                activity.animateOut(activity.multiSelectMenuView, null);
                break;
        }
    }
}
