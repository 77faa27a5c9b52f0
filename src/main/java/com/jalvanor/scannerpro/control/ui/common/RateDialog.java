/*
 * Shows an alert dialog with a custom layout and reports the outcome through an OnConfirmListener.
 * The positive button calls onConfirm with code 3 and leaves the dialog open. Any dismissal,
 * including the cancel from the negative button, reaches RateDialogDismissListener, which reports
 * code 4.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.jalvanor.scannerpro.R;

public class RateDialog extends AlertDialog implements View.OnClickListener {

    public RateDialog(Context context, OnConfirmListener callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Package-visible so that RateDialogDismissListener can reach it.
     */
    OnConfirmListener callback;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negativeButton:
                cancel();
                break;
            case R.id.positiveButton:
                // This is the last case, so no break is needed; the dialog is not dismissed here.
                callback.onConfirm(3, 0, 0, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog_layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.negativeButton).setOnClickListener(this);
        findViewById(R.id.positiveButton).setOnClickListener(this);
        // The listener is set after the buttons are wired, so every later dismissal reports code
        // 4.
        setOnDismissListener(new RateDialogDismissListener( this));
    }
}
