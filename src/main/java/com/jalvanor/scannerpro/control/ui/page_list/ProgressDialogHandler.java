/*
 * Keeps the activity's progress dialog in step with request code 60.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Shows or hides the progress dialog
 */
class ProgressDialogHandler implements EventDispatcher.ResultListener {

    final PageListActivity activity;

    ProgressDialogHandler(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 60;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // Result 61 shows the dialog. Any other code hides it, but only if it is showing. A null
        // dialog is left alone in both cases.
        if (resultCode == 61) {
            if (activity.progressDialog != null) {
                activity.progressDialog.show();
            }
        } else if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.hide();
        }

    }
}
