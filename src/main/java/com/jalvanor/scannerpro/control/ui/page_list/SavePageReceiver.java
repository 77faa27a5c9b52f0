/*
 * Handles broadcasts for the page list. A completed scan refreshes every row and notifies
 * ScanCompletionHelper, and a completed gallery export shows a toast on the UI thread. Any other
 * action counts as a page update and goes to updateList with the activity's sort order.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.scanner.helper.ScanCompletionHelper;
import app.scanner.util.DebugLog;

class SavePageReceiver extends BroadcastReceiver {
    final PageListActivity activity;

    SavePageReceiver(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        DebugLog.log("savePageReceiver action: " + action);
        // Action names are compared ignoring case, and a null action matches neither and falls
        // through to the page update.
        if ("ACTION_SCAN_COMPLETED".equalsIgnoreCase(action)) {
            this.activity.pageListController.refreshAfterLoadFailure();
            ScanCompletionHelper.getInstance(EasyScannerApplication.getAppContext()).onScanCompleted();
            return;
        }
        if ("ACTION_EXPORT_GALLERY_COMPLETED".equalsIgnoreCase(action)){
            DebugLog.log("Export gallery broadcast received");
            this.activity.runOnUiThread(new SavedToGalleryToast(this));
            return;
        }
        String updatedPageId = intent.getStringExtra("UPDATE_PAGE_ID");
        // Missing indexes default to -1, which makes updateList redraw the whole list.
        int mAscIndex = intent.getIntExtra("UPDATE_PAGE_ASC_INDEX", -1);
        int mDescIndex = intent.getIntExtra("UPDATE_PAGE_DESC_INDEX", -1);
        this.activity.pageListController.updateList(this.activity.sortBy, mAscIndex, mDescIndex, updatedPageId);
    }
}
