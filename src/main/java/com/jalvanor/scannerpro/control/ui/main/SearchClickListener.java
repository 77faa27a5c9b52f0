/*
 * Opening search logs a SEARCH analytics event and then dispatches code 14 for bus slot 10;
 * SearchCloseListener sets that slot back to 11 when search closes.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

import com.jalvanor.scannerpro.control.ui.common.CommonUtils;

class SearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CommonUtils.logItemEvent(activity.analytics, "SEARCH", "search", "CONTENT_TYPE_ACTION", "search");
        activity.actionBus.dispatchResult(10, 14, null);
    }
}
