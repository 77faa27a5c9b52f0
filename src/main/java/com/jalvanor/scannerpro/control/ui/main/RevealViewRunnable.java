/*
 * Makes the activity's addFabMenu visible again, reaching the activity through the
 * SearchCloseListener that posts it.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

class RevealViewRunnable implements Runnable {
    final SearchCloseListener host;

    RevealViewRunnable(SearchCloseListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.addFabMenu.setVisibility(View.VISIBLE);
    }
}
