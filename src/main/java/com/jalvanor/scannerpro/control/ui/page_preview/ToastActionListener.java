/*
 * Shows a long toast for request 80. A string resource id is tried first, and a literal message is
 * used as the fallback; when both are missing or empty, nothing is shown. The result code is
 * ignored.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.os.Bundle;
import android.widget.Toast;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ToastActionListener implements EventDispatcher.ResultListener {
    final PagePreviewActivity owner;

    ToastActionListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public int getRequestCode() {
        return 80;
    }

    @Override
    public void onResult(int resultId, Bundle data) {
        // Missing ids read as -1, and any id above 0 is treated as a string resource; the bundle
        // must be non-null.
        int msgId = data.getInt("ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY", -1);
        Toast toast;
        if (msgId > 0) {
            // Uses the application context, so the toast does not depend on this activity.
            toast = Toast.makeText(this.owner.getApplicationContext(), msgId, Toast.LENGTH_LONG);
        } else {
            String strMessage = data.getString("ACTION_ACTIVITY_SHOW_TOAST_STRING_MESSAGE_KEY", null);
            if (strMessage == null || strMessage.length() <= 0) {
                return;
            }
            toast = Toast.makeText(this.owner.getApplicationContext(), strMessage, Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
