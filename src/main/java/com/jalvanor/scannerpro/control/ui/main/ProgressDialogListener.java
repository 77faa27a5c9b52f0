/*
 * Listens on request code 60 and drives MainActivity's progress dialog. Result 61 shows it, and
 * every other result hides it. A null dialog makes either branch do nothing.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Listener for progress dialog event dispatches
 */
class ProgressDialogListener implements EventDispatcher.ResultListener {
    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    ProgressDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 60;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        if (resultCode == 61) {
            if (activity.progressDialog != null) {
                activity.progressDialog.show();
            }
        } else {
            // hide() leaves the dialog in place, which lets a later result 61 show it again. The
            // isShowing check skips dialogs that are not on screen.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.hide();
            }
        }
    }
}
