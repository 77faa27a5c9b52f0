package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {

    final SaveAsDialog host;

    CancelClickListener2(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View view) {
        // cancel() also dismisses, which fires CancelTaskOnDismissListener.
        host.dialog.cancel();
    }
}
