/*
 * Handles the bottom sheet's bulk actions on the selected documents: save as, share, delete,
 * print, upload to cloud and a more-actions popup. Most actions read the selection from
 * DocumentListView, show a toast and stop if it is empty, log a select_content analytics event,
 * and then hand off to a dialog helper, an UploadPathsTask or the event bus. The
 * DeleteConfirmDialog is given this controller as its confirm listener, and onConfirm answers by
 * dispatching the selected file names on the bus. User messages also travel over the bus as toast
 * requests.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.DeleteConfirmDialog;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;
import com.jalvanor.scannerpro.control.ui.common.SaveAsDialog;
import com.jalvanor.scannerpro.control.ui.common.ShareDialog;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

class MainActionController implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        OnConfirmListener, ActionPopupMenu.ActionPopupCallback {
    MainActivity activity;
    Handler handler;
    /**
     * Shared with the save-as and share dialogs and read by UploadPathsTask, which all dispatch
     * results on it.
     */
    EventDispatcher actionBus;
    private DocumentListView documentList;
    private BottomSheetBehavior bottomSheet;
    ActionPopupMenu moreMenu;

    /**
     * Created in the constructor; saveAsHandler is replaced on every Save As click, while the
     * delete and share helpers are reused.
     */
    private DeleteConfirmDialog deleteHandler;
    private SaveAsDialog saveAsHandler;
    private ShareDialog shareHandler;
    /**
     * One bundle is reused by every onConfirm call, so keys written there stay in place between
     * dispatches.
     */
    private Bundle extras;
    private FirebaseAnalytics analytics;

    MainActionController(MainActivity activity, View bottomsheet, EventDispatcher actionBus, DocumentListView documentList, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.actionBus = actionBus;
        this.documentList = documentList;
        deleteHandler = new DeleteConfirmDialog(activity, this, "");
        saveAsHandler = new SaveAsDialog(activity, this.handler, this.actionBus);
        shareHandler = new ShareDialog(activity, this.handler, this.actionBus);
        extras = new Bundle();
        bottomSheet = BottomSheetBehavior.from(bottomsheet);
        bottomSheet.setBottomSheetCallback(new BottomSheetListener(this));
        // The popup is anchored to the more-action button, and this controller is its callback.
        moreMenu = new ActionPopupMenu(activity, this, bottomsheet.findViewById(R.id.btMoreAction));
        bindButtons(bottomsheet);
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    private void bindButtons(View bottomsheet) {
        bottomsheet.findViewById(R.id.btSaveAs).setOnClickListener(this);
        bottomsheet.findViewById(R.id.btShare).setOnClickListener(this);
        bottomsheet.findViewById(R.id.btDelete).setOnClickListener(this);
        bottomsheet.findViewById(R.id.btMoreAction).setOnClickListener(this);
    }

    /**
     * Sends a toast request over the bus instead of calling Toast: the string resource id goes
     * into the extras under ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY and is dispatched as result
     * 80 with code 1, so a listener for 80 can display it.
     */
    final void showMessage(int message) {
        Bundle extra = new Bundle();
        extra.putInt("ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY", message);
        actionBus.dispatchResult(80, 1, extra);
    }

    @Override
    public void onDismissed() {
        // Runs when the popup is dismissed; its only effect is to hide the activity's dim view.
        activity.hideDimView();
    }

    /**
     * Expects a BottomSheetBehavior state constant such as STATE_COLLAPSED or STATE_HIDDEN.
     */
    void setSheetState(int state) {
        bottomSheet.setState(state);
    }

    @Override
    public void onConfirm(int intentionCode, int actionCode, int idx, String newName) {
        // Only intention 0 is handled; any other intention code returns without doing anything.
        if (intentionCode == 0) {
            // If bus slot 10 holds 12, it is set to 11 before the action proceeds; print, upload
            // and menu clicks repeat this step.
            if (this.actionBus.getResult(10) == 12) {
                this.actionBus.dispatchResult(10, 11, null);
            }
            ArrayList<ScanNode> items = documentList.getSelectedDocuments();
            // Collects the file name of each selected document in selection order, so documents a
            // and b give [a, b]. The list is stored under
            // ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY with from-code 2 and dispatched as
            // result 40 with code 42.
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> originNameList = new ArrayList<>();
            for (ScanNode item : items) {
                nameList.add(item.getFileName());
                originNameList.clear();
                for (ScanNode origin : item.getChildren()) {
                    originNameList.add(origin.getFileName());
                }
            }
            extras.putStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY", nameList);
            extras.putInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY", 2);
            actionBus.dispatchResult(40, 42, extras);
        }
    }

    @Override
    public void onPrint() {
        ArrayList<ScanNode> items = documentList.getSelectedDocuments();
        if (items.size() == 0) {
            Toast.makeText(activity, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.actionBus.getResult(10) == 12) {
            this.actionBus.dispatchResult(10, 11, null);
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "BS_DOC_MULTI_PRINT");
        bundle.putString("content_type", "CONTENT_TYPE_ACTION");
        analytics.logEvent("select_content", bundle);
        // Pages of all selected documents are merged into one list and passed to the first
        // document's shareFiles with a comma-joined label. For labels A, B and C the display name
        // is "A, B, C", and children holds A's pages, then B's, then C's.
        ScanNode item = items.get(0);
        ArrayList<ScanNode> children = new ArrayList<>();
        String displayName = items.get(0).getLabel();
        for (int i = 0; i < items.size(); i++) {
            children.addAll(items.get(i).getChildren());
            if (i > 0) {
                displayName += ", " + items.get(i).getLabel();
            }
        }
        try {
            item.shareFiles(activity, children, displayName);
        } catch (RuntimeException e) {
            // A print failure is logged and the user is told.
            e.printStackTrace();
            showMessage(R.string.something_went_wrong);
        }
    }

    /**
     * Closes the delete, share and save-as dialogs, each behind a null check; saveAsHandler is the
     * most recent one built by onClick.
     */
    void releaseHandlers() {
        if (deleteHandler != null) {
            deleteHandler.onDismiss();
        }
        if (shareHandler != null) {
            shareHandler.dismissDialog();
        }
        if (saveAsHandler != null) {
            saveAsHandler.dismissDialog();
        }
    }

    /**
     * The export runs in UploadPathsTask; the selection list is passed by reference, not copied.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onUpload() {
        ArrayList<ScanNode> items = documentList.getSelectedDocuments();
        if (items.size() == 0) {
            Toast.makeText(activity, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.actionBus.getResult(10) == 12) {
            this.actionBus.dispatchResult(10, 11, null);
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "BS_DOC_MULTI_UPLOAD_TO_CLOUD");
        bundle.putString("content_type", "CONTENT_TYPE_ACTION");
        analytics.logEvent("select_content", bundle);
        new UploadPathsTask(this, items).execute();
    }

    /**
     * The more-action button is checked first and opens the popup even when nothing is selected;
     * the other three buttons need a non-empty selection.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btMoreAction) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "BS_DOC_MULTI_MORE");
            bundle.putString("content_type", "CONTENT_TYPE_ACTION");
            analytics.logEvent("select_content", bundle);
            this.moreMenu.show();
        } else {
            ArrayList<ScanNode> items = documentList.getSelectedDocuments();
            if (items.size() == 0) {
                Toast.makeText(activity, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
                return;
            }
            switch (v.getId()) {
                case R.id.btDelete:
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "BS_DOC_MULTI_DELETE");
                    bundle.putString("content_type", "CONTENT_TYPE_ACTION");
                    analytics.logEvent("select_content", bundle);
                    // The dialog receives the number of selected items, and its confirmation
                    // reaches onConfirm through this controller.
                    deleteHandler.showDialog(items.size());
                    break;
                case R.id.btSaveAs:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("item_id", "BS_DOC_MULTI_SAVE_AS_DIALOG");
                    bundle2.putString("content_type", "CONTENT_TYPE_ACTION");
                    analytics.logEvent("select_content", bundle2);
                    // A new SaveAsDialog is built for each click; storing it in the field lets
                    // releaseHandlers dismiss the latest one.
                    saveAsHandler = new SaveAsDialog(activity, handler, this.actionBus);
                    saveAsHandler.showForItems(items);
                    break;
                case R.id.btShare:
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("item_id", "BS_DOC_MULTI_SHARE");
                    bundle3.putString("content_type", "CONTENT_TYPE_ACTION");
                    analytics.logEvent("select_content", bundle3);
                    shareHandler.showShareDialog(items);
                    break;
            }
        }
    }

    /**
     * Always returns true, so the menu treats the click as handled, even when the empty-selection
     * toast is shown.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ArrayList<ScanNode> items = documentList.getSelectedDocuments();
        if (items.size() == 0) {
            Toast.makeText(activity, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return true;
        }
        if (this.actionBus.getResult(10) == 12) {
            this.actionBus.dispatchResult(10, 11, null);
        }
        item.getItemId();
        return true;
    }
}
