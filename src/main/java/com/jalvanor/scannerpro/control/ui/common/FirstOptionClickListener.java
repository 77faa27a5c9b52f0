package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class FirstOptionClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    FirstOptionClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View v) {
        // The first option button selects index 0.
        host.updateTypeButtons(0);
    }
}
