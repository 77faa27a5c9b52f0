/*
 * Shows and hides a single borderless progress dialog that the user cannot cancel, and lets
 * callers change its message text. showDialog records the caller's id, and dismissDialog closes
 * the dialog only when it is given that same id and the master pin is off. showMaster turns the
 * pin on, so per-id dismissals are ignored until dismissAll clears both the pin and the id and
 * then closes the dialog. setMessageOnUiThread lets code that is not on the UI thread update the
 * text through an activity.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.R;

/**
 * Wraps one borderless, non-cancelable progress dialog. Id -1 is the master id; a positive
 * keepShowing pins the dialog open until dismissAll.
 */
public class ProgressDialogHelper {

    private boolean keepShowing = false;
    Context context;
    TextView messageView;
    int currentProgressId = -1;

    private Dialog dialog;

    public ProgressDialogHelper(Context context) {

        this.context = context;
        if (dialog != null) {
            dismissAll();
            dialog = null;
        }
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_layout);
        dialog.setCancelable(false);
        // May be null if the layout has no processText view; setMessageOnUiThread then does
        // nothing, but setMessage does not check for null.
        messageView = (TextView) dialog.findViewById(R.id.processText);
    }

    public void dismissAll() {
        DebugLog.log("Dismiss master dialog");
        // The id is reset to -1 and the pin cleared before calling dismissDialog(-1), so the id
        // check there always passes.
        currentProgressId = -1;
        keepShowing = false;
        dismissDialog(-1);
    }


    public void dismissDialog(int id) {
        DebugLog.log("Dismiss dialog: " + keepShowing + ", curProgressID = " + currentProgressId + ", vs " + id + ", showing: " + dialog.isShowing());
        // For example, showDialog(5) followed by dismissDialog(3) leaves the dialog open, while
        // dismissDialog(5) closes it unless showMaster set the pin.
        if (!keepShowing && currentProgressId == id) {
            if (dialog != null && dialog.isShowing()) {
                // Any exception thrown by dismiss is printed and swallowed, so callers never see
                // it.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing is posted when activity or messageView is null; otherwise the text is applied later
     * on the UI thread.
     */
    public void setMessageOnUiThread(Activity activity, String message) {
        if (activity != null) {
            if (messageView != null) {
                activity.runOnUiThread(new SetTextRunnable(this, message));
            }
        }
    }

    /**
     * Touches the view directly, so it must run on the UI thread.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void showMaster() {
        keepShowing = true;
        showDialog(-1);
    }

    public void showDialog(int id) {
        DebugLog.log("Show dialog: " + id);
        // The id is recorded even when the dialog is already showing, so the most recent caller is
        // the one whose id can dismiss it.
        this.currentProgressId = id;

        // Calling show again while the dialog is visible is skipped, and exceptions from show are
        // swallowed the same way as in dismissDialog.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
