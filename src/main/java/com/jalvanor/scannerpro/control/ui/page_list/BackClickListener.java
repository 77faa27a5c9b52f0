/*
 * Click listener that sends a tap on its view to the page list activity's onBackPressed, the same
 * path the system back key takes.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final PageListActivity activity;

    BackClickListener(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
