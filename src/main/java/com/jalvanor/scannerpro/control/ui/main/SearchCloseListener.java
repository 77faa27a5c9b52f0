/*
 * Restores the normal toolbar when search closes. It shows the more-action button and title, hides
 * the empty-result view, resets bus slot 10 to 11 and posts RevealViewRunnable to show the add
 * menu again after 500 ms.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.v7.widget.SearchView;
import android.view.View;

class SearchCloseListener implements SearchView.OnCloseListener {
    final MainActivity activity;

    SearchCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.moreActionButton.setVisibility(View.VISIBLE);
        activity.titleView.setVisibility(View.VISIBLE);
        activity.emptySearchResultView.setVisibility(View.GONE);
        activity.mHandler.postDelayed(new RevealViewRunnable(this), 500);
        activity.restoreToolbar();
        activity.actionBus.dispatchResult(10, 11, null);
        // Returning false lets SearchView carry out its default close behaviour.
        return false;
    }
}
