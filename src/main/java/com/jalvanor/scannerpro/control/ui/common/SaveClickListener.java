/*
 * Save button handler. If the dispatcher holds result 12 for request 10, it dispatches 11 for that
 * request. It then stores the dialog preferences before starting the save.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    SaveClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View view) {
        if (host.dispatcher.getResult(10) == 12) {
            host.dispatcher.dispatchResult(10, 11, null);
        }
        host.savePreferences();
        host.startSave();
    }
}
