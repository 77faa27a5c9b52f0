/*
 * Shows the preview's progress dialog on request 60, result 61, and hides it on any other result
 * when it is showing. The bundle is ignored, so callers may pass null.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ProgressActionListener implements EventDispatcher.ResultListener {
    final PagePreviewActivity owner;

    ProgressActionListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public int getRequestCode() {
        return 60;
    }

    @Override
    public void onResult(int resultId, Bundle data) {
        if (resultId == 61) {
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.show();
            }
        } else if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.hide();
        }
    }
}
