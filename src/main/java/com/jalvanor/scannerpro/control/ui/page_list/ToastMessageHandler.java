/*
 * Shows a long toast for request code 80, whatever the result code.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;
import android.widget.Toast;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class ToastMessageHandler implements EventDispatcher.ResultListener {

    final PageListActivity activity;

    ToastMessageHandler(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 80;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // The -1 default stands for a missing key. A resource id above 0 wins over any string.
        int resMessage = data.getInt("ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY", -1);
        if (resMessage > 0) {
            // The application context is used here rather than the activity.
            Toast.makeText(activity.getApplicationContext(), resMessage, Toast.LENGTH_LONG).show();
        } else {
            String strMessage = data.getString("ACTION_ACTIVITY_SHOW_TOAST_STRING_MESSAGE_KEY", null);
            // When no resource id is given, a null or empty string shows no toast.
            if (strMessage != null && strMessage.length() > 0) {
                Toast.makeText(activity.getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
