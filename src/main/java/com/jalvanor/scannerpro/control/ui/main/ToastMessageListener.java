/*
 * Listens on request code 80 and shows a long toast built from the bundle. A string-resource id is
 * tried first, and a plain text message is tried next.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;
import android.widget.Toast;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Listener for message toast event dispatches
 */
class ToastMessageListener implements EventDispatcher.ResultListener {
    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    ToastMessageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 80;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        Toast toast;
        // -1 marks a missing key. Only values above 0 are treated as resource ids.
        int resMessage = params.getInt("ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY", -1);

        if (resMessage > 0) {
            toast = Toast.makeText(activity.getApplicationContext(), resMessage, Toast.LENGTH_LONG);
        } else {
            String message = params.getString("ACTION_ACTIVITY_SHOW_TOAST_STRING_MESSAGE_KEY", null);

            // A null or empty message shows no toast.
            if (message != null && message.length() > 0) {
                toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
            } else {
                return;//nothing to display
            }
        }

        toast.show();
    }
}
