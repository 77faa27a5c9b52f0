/*
 * Shows a bottom sheet of actions for one document and carries them out. ShowDocumentListener,
 * registered on the bus in the constructor, sets document and opens the sheet, so every click and
 * confirmation here depends on that having happened first. A button click hides the sheet, logs an
 * analytics event, and then either opens a dialog (share, save as, rename, delete) or starts an
 * export task (preview, upload). The rename and delete dialogs answer through onConfirm, which
 * renames the node or asks for a list update on bus request code 40.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.DeleteConfirmDialog;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;
import com.jalvanor.scannerpro.control.ui.common.RenameDialog;
import com.jalvanor.scannerpro.control.ui.common.SaveAsDialog;
import com.jalvanor.scannerpro.control.ui.common.ShareDialog;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

class DocumentActionSheet implements View.OnClickListener, OnConfirmListener {

    /**
     * The rename and delete dialogs are built once with this sheet as their listener, so their
     * answers arrive in onConfirm.
     */
    private DeleteConfirmDialog deleteDialog;
    Activity activity;
    Handler handler;
    EventDispatcher actionBus;
    private ShareDialog shareHelper;
    private SaveAsDialog saveAsHelper;
    BottomSheetDialog sheetDialog;
    BottomSheetBehavior sheetBehavior;
    TextView nameView;
    private RenameDialog renameDialog;
    /**
     * The document every action works on; ShowDocumentListener replaces it on each show or save-as
     * request, and the dialogs and export tasks read it from here.
     */
    ScanNode document;
    private FirebaseAnalytics analytics;
    /**
     * One Bundle is reused for every list-update dispatch made from onConfirm.
     */
    private Bundle arguments;

    DocumentActionSheet(Activity activity, EventDispatcher actionBus, Handler mainHandler) {
        this.activity = activity;
        this.handler = mainHandler;
        this.actionBus = actionBus;
        arguments = new Bundle();
        // Inflated without a parent because setContentView below attaches it to the dialog.
        View contentView = activity.getLayoutInflater().inflate(R.layout.activity_main_bottom_sheet_more_action, null);
        sheetDialog = new BottomSheetDialog(activity);
        sheetDialog.setContentView(contentView);
        // After setContentView the layout's parent is the dialog's sheet container. Making it
        // transparent lets the layout's own background show, and the behavior is taken from that
        // container so onClick can hide the sheet.
        View parent = (View) contentView.getParent();
        parent.setBackground(new ColorDrawable(Color.TRANSPARENT));
        sheetBehavior = BottomSheetBehavior.from(parent);
        nameView = contentView.findViewById(R.id.tvName);
        bindButtons(contentView);
        renameDialog = new RenameDialog(this.activity, this);
        deleteDialog = new DeleteConfirmDialog(this.activity, this, "");
        shareHelper = new ShareDialog(this.activity, handler, this.actionBus);
        saveAsHelper = new SaveAsDialog(this.activity, handler, this.actionBus);
        // From here on the sheet reacts to bus request 30 for as long as the bus holds this
        // listener.
        ShowDocumentListener listener = new ShowDocumentListener(this);
        this.actionBus.addListener(listener);
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Sends the string resource id on the bus as result 80/1 under the toast key, and whichever
     * listener handles it does the display; the export tasks call this from their background step.
     */
    void showToast(int message) {
        Bundle data = new Bundle();
        data.putInt("ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY", message);
        actionBus.dispatchResult(
                80, 1, data
        );
    }

    /**
     * Routes all seven buttons to onClick. Before KitKat the print button gets no listener and is
     * made INVISIBLE, which keeps its space so the other buttons stay where they are.
     */
    private void bindButtons(View contentView) {
        contentView.findViewById(R.id.btSaveAs).setOnClickListener(this);
        contentView.findViewById(R.id.btShare).setOnClickListener(this);
        contentView.findViewById(R.id.btUpload).setOnClickListener(this);
        View printButton = contentView.findViewById(R.id.btPrint);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            printButton.setVisibility(View.INVISIBLE);
        } else {
            printButton.setOnClickListener(this);
        }
        contentView.findViewById(R.id.btPreview).setOnClickListener(this);
        contentView.findViewById(R.id.btRename).setOnClickListener(this);
        contentView.findViewById(R.id.btDelete).setOnClickListener(this);
    }

    /**
     * Wraps the single document in a list and builds a fresh SaveAsDialog each time, replacing the
     * field so that dismissDialogs closes the newest one.
     */
    final void showSaveAsDialog() {
        ArrayList<ScanNode> documents = new ArrayList<>();
        documents.add(document);
        saveAsHelper = new SaveAsDialog(activity, handler, actionBus);
        saveAsHelper.showForItems(documents);
    }

    /**
     * Each dialog is null-checked, and the sheet is cancelled only while it is showing.
     */
    void dismissDialogs() {
        if (deleteDialog != null) deleteDialog.onDismiss();
        if (renameDialog != null) renameDialog.dismiss();
        if (shareHelper != null) shareHelper.dismissDialog();
        if (saveAsHelper != null) saveAsHelper.dismissDialog();
        if (sheetDialog != null && sheetDialog.isShowing()) sheetDialog.cancel();
    }

    @Override
    public void onConfirm(int requester, int event, int status, String data) {
        // Requester 0 is the delete confirmation: it dispatches 40/42 with the document's file
        // name as the only id and a from value of 1.
        if (requester == 0) {
            ArrayList<String> deletedIds = new ArrayList<>();
            deletedIds.add(document.getFileName());
            ArrayList<String> updatedIds = new ArrayList<>();
            for (ScanNode node : document.getChildren()) {
                updatedIds.add(node.getFileName());
            }
            arguments.putStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY", deletedIds);
            arguments.putInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY", 1);
            actionBus.dispatchResult(40,
                    42, arguments);
        } else if (requester == 1) {
            // Requester 1 is the rename dialog. Null or empty text only shows a toast and leaves
            // the name unchanged.
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(activity, R.string.document_name_can_not_be_empty, Toast.LENGTH_LONG).show();
            } else {
                // If setName fails with IOException, no list update is dispatched and a toast
                // reports the failure.
                try {
                    document.setName(data);
                    ArrayList<String> updatedId = new ArrayList<>();
                    updatedId.add(document.getFileName());
                    arguments.putStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY", updatedId);
                    actionBus.dispatchResult(40,
                            41, arguments);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hiding the sheet first keeps it from sitting over the dialog or progress display that
        // the chosen action opens.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        switch (v.getId()) {
            case R.id.btPrint: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_PRINT");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                try {
                    // The print button calls shareNode, which prints; a failure is logged and told.
                    document.shareNode(activity);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    showToast(R.string.something_went_wrong);
                }
                break;
            }
            case R.id.btDelete: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_DELETE");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // This only asks for confirmation; the deletion update is sent later from
                // onConfirm.
                deleteDialog.showDialog(1);
                break;
            }
            case R.id.btRename: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_RENAME");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // The rename field starts out filled with the current label.
                renameDialog.showWithText(document.getLabel());
                break;
            }
            case R.id.btShare: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_SHARE");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                ArrayList<ScanNode> documents = new ArrayList<>();
                documents.add(document);
                shareHelper.showShareDialog(documents);
                break;
            }
            case R.id.btSaveAs: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_SAVE_AS_DIALOG");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                showSaveAsDialog();
                break;
            }
            case R.id.btUpload: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_UPLOAD");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // Upload and preview export on a background thread, and each click starts a new
                // task.
                UploadTask task = new UploadTask(this);
                task.execute();
                break;
            }
            case R.id.btPreview: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_PREVIEW");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                PreviewTask task = new PreviewTask(this);
                task.execute();
                break;
            }
        }
    }
}
