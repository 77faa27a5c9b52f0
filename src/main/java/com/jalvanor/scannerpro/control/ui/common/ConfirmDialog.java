/*
 * A transparent-background alert dialog with an icon, an optional title and message, and two
 * buttons, set up through chained setters before it is shown. onCreate, which the platform runs on
 * the first show, copies the fields into the popup_dialog_layout views, so setters called after
 * that first show change nothing on screen. A button tap cancels the dialog and then calls the
 * matching ConfirmDialogListener method, and the dismiss listener installed in onCreate forwards
 * each dismissal to onDismiss.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {
    String title;
    String message;
    ConfirmDialogListener listener;
    String positiveText;
    String negativeText;
    /**
     * Defaults to the delete icon, so callers showing any other prompt must call setIconResId.
     */
    int iconResId  = R.drawable.popup_delete;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setIconResId(int iconResId){
        this.iconResId = iconResId;
        return this;
    }

    public interface ConfirmDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onDismiss();
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View view) {
        // With no listener, taps are ignored and the dialog stays open, since the cancel calls
        // below are skipped too.
        if (listener == null)
            return;
        switch (view.getId()) {
            case R.id.positiveButton:
                // Cancelling before the callback means the listener runs with the dialog already
                // closed; the cancel also reaches listener.onDismiss through the dismiss listener
                // set in onCreate.
                cancel();
                listener.onPositiveClick();
                break;
            case R.id.negativebButton:
                cancel();
                listener.onNegativeClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView positiveButton = (TextView) findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) findViewById(R.id.negativebButton);
        // Title and message views keep their layout visibility unless text is given; an empty
        // string counts as no text.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView msg = (TextView) findViewById(R.id.message);
            msg.setVisibility(View.VISIBLE);
            msg.setText(message);
        }
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(iconResId);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(positiveText))
            positiveButton.setText(positiveText);
        if (!TextUtils.isEmpty(negativeText))
            negativeButton.setText(negativeText);
        this.setOnDismissListener(new DialogDismissListener(this));
    }
}
