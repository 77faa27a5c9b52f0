/*
 * Cancel button handler that cancels the SaveAsDialog's dialog, which also dismisses it.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class SaveAsCancelClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    SaveAsCancelClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View view) {
        host.dialog.cancel();
    }
}
