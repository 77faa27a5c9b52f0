package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class SecondOptionClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    SecondOptionClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View v) {
        // The second option button selects index 1.
        host.updateTypeButtons(1);
    }
}
