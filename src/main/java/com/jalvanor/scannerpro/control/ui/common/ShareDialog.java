/*
 * Offers to share the given scan items as PDF or as images. If the dispatcher's current result for
 * key 10 is 12, either button first dispatches 11 under key 10. It then logs an analytics event,
 * starts the matching background task and dismisses the dialog. The tasks read items, context,
 * handler and dispatcher from this object. They call showToast from their background thread, which
 * posts the toast through the handler.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ShareDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private FirebaseAnalytics analytics;
    ArrayList<ScanNode> items;
    Context context;
    Handler handler;
    EventDispatcher dispatcher;

    public ShareDialog(Context context, Handler handler, EventDispatcher dispatcher) {
        this.context = context;
        this.handler = handler;
        this.dispatcher = dispatcher;
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false);
        content.findViewById(R.id.btShareAsPdf).setOnClickListener(this);
        content.findViewById(R.id.btShareAsImage).setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Posts instead of showing directly because the share tasks call this off the UI thread; the
     * toast then appears on the handler's thread.
     */
    void showToast(final int messageResId) {
        handler.post(new ToastRunnable(this, messageResId));
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Stores the items the share tasks will export; it must run before a button can start a task.
     */
    public void showShareDialog(ArrayList<ScanNode> items) {
        this.items = items;
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();
        String item_id = "";
        switch (v.getId()) {
            case R.id.btShareAsPdf:
                if (dispatcher.getResult(10) == 12) {
                    dispatcher.dispatchResult(10, 11, null);
                }
                item_id = "ITEM_ID_SHARE_DIALOG_SHARE_AS_PDF";
                params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                new SharePdfTask(this).execute();
                break;
            case R.id.btShareAsImage:
                if (dispatcher.getResult(10) == 12) {
                    dispatcher.dispatchResult(10, 11, null);
                }
                item_id = "ITEM_ID_SHARE_DIALOG_SHARE_AS_IMAGE";
                params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                new ShareImagesTask(this).execute();
                break;
        }
        // Dismissed after the task has started; the task keeps its own reference to this object.
        dialog.dismiss();
    }
}
