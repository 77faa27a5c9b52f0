/*
 * Shows the pages of one scanned document and handles the toolbar, bottom-bar, menu, dialog and
 * guide actions on them. onCreate finds the document from an intent extra, reads the saved view
 * type and sort order from shared preferences, builds the dialogs and the PageListController, and
 * registers handler objects on one EventDispatcher. Later actions mostly reach the list through
 * dispatchResult and getResult on that dispatcher rather than calling the controller. onResume
 * re-sorts the pages, finishes the screen when the document is null or has no pages, and selects
 * pages named in the launch intent. Camera, gallery and file-picker results return through
 * onActivityResult and are passed on to the capture or preview screens.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.LiveCameraActivity;
import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.common.DeleteConfirmDialog;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;
import com.jalvanor.scannerpro.control.ui.common.RenameDialog;
import com.jalvanor.scannerpro.control.ui.common.SaveAsDialog;
import com.jalvanor.scannerpro.control.ui.common.ShareDialog;
import com.jalvanor.scannerpro.control.ui.copy_move.CopyMoveActivity;
import com.jalvanor.scannerpro.control.ui.gallery.GalleryMultiSelectActivity;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.jalvanor.scannerpro.sdk.filter.FilterService;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the callback interfaces of the menus, dialogs, bottom bars and guide it creates, and
 * passes itself as the callback to each of them, so their clicks arrive in the on... methods
 * below.
 */
public class PageListActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        OnConfirmListener, BottomBarClickListener.BottomBarCallback, DocumentMenu.PopupActions,
        BottomMenuListener.BottomMenuActions, PageListMenu.MenuCallback,
        ViewOptionsMenu.ViewMenuCallback, PageListGuide.GuideCallback {

    /**
     * Shared channel between this activity, the list controller, the dialogs and the handler
     * objects. Key 10 is the only key whose value this class reads back: it starts at 11 in
     * onCreate, selection clicks move it to 12, onRepositionClick moves it to 13, and back or a
     * page action returns it to 11.
     */
    EventDispatcher eventDispatcher;

    /**
     * Node whose children are the pages shown. It is looked up by id in onCreate, and onResume
     * finishes the activity when it is null.
     */
    ScanNode document;

    /**
     * Three toolbar variants inside main_toolbar. Like several fields here they are
     * package-private, so classes in this package that receive the activity can read them. They
     * stay null when the layout has no main_toolbar.
     */
    View normalToolbar, selectFileToolbar, changePositionToolbar;
    private TextView titleView;
    TextView selectedCountTitle;
    private View moreActionView;
    CheckBox selectAllCheckBox;

    /**
     * Built once in onCreate with the sortBy value read at that time. onSortClick only shows it,
     * and onDestroy dismisses it if it is still showing.
     */
    private Dialog sortDialog;
    ViewOptionsMenu moreActionMenu;
    private PopupMenu popupMenu;

    /**
     * The two bottom bars are each bound to their own view, and each takes this activity as its
     * callback.
     */
    private BottomBarClickListener bottomMenu;
    View bottomMenuView;
    private BottomMenuListener multiSelectMenu;
    View multiSelectMenuView;
    private PageListGuide pageListHelper;
    private FirebaseAnalytics analytics;
    /**
     * Set by onGuideShown and cleared by onGuideAddDone, onGuideMoreDone and onMenuMore. While it
     * is true, onShareAll, onSaveAllPdfClick and onImportImageClick move the guide to another step
     * instead of doing their normal action.
     */
    private boolean isGuideShown = false;
    private View rootView, coverView;
    private SaveAsDialog pdfSaver;
    private ShareDialog shareHelper;
    private RenameDialog renameHelper;

    /**
     * viewType is read from KEY_PAGE_LIST_VIEW_TYPE (default 0) and toggled between 0 and 1 by
     * onViewModeClick. sortBy is the option id given to NodeComparators.comparatorFor; it is read
     * from KEY_PAGE_LIST_SORT_BY with default 3 and replaced in onConfirm.
     */
    int viewType, sortBy;
    private int startFrom;
    PageListController pageListController;

    /**
     * Created in onCreate, so it is bound to the main thread's looper and runnables posted to it
     * run there. It is also handed to the save and share dialogs.
     */
    Handler mHandler;

    /**
     * Indeterminate, non-cancelable spinner that cannot be dismissed by touch. This class only
     * configures it in onCreate and dismisses it in onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * File names of pages to select after the next resume, taken from
     * INTENT_KEY_ADD_NEW_PAGE_ID_LIST. onResume uses it once and then sets it to null, so a later
     * resume does not select those pages again.
     */
    ArrayList<String> pendingNewPageIds = null;

    /**
     * Content URI given to the external camera as its output. launchCamera clears it first, so it
     * stays null when no camera app resolves the intent, and the 992 branch of onActivityResult
     * acts only when it is non-null.
     */
    private Uri cameraImageUri;
    /**
     * Delay after switching the view type before the follow-up task runs
     */
    private static final int MENU_DELAYED = 500;

    /**
     * Guard at the top of most actions; it returns true when the caller must stop. It reads the
     * static FilterService.isSaving field rather than anything tied to this document, so a save
     * that sets the flag blocks these actions here, and the toast explains why nothing happened.
     */
    private boolean isScanInProgress() {
        if (FilterService.isSaving) {
            Toast.makeText(this, R.string.please_wait_until_scanning_is_completed, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Used by the dismiss callbacks of the popup, dialogs and menus. It does nothing when the
     * layout has no coverView.
     */
    public void hideCoverView() {
        if (coverView != null)
            coverView.setVisibility(View.GONE);
    }

    /**
     * Lets animateIn and animateOut tell their caller when the 500 ms fade has finished.
     */
    interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Sets alpha to 0 before animating, so the fade starts fully transparent whatever the view's
     * current alpha is. ShowAnimatorListener receives the activity, the view and the callback for
     * the end of the animation.
     */
    final void animateIn(View view, final AnimationEndListener callback) {
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(500).setListener(new ShowAnimatorListener(this, view, callback)).start();
    }

    /**
     * Mirror of animateIn: it starts fully opaque and fades to 0 over 500 ms.
     * InvisibleOnEndListener receives the view and the callback.
     */
    final void animateOut(View view, final AnimationEndListener callback) {
        view.setAlpha(1);
        view.animate().alpha(0).setDuration(500).setListener(new InvisibleOnEndListener(this, view, callback)).start();
    }

    /**
     * Sorts the list returned by sortedChildren with the comparator chosen by sortBy, then passes
     * it to the controller together with the document. The sort branch of onConfirm repeats these
     * steps after changing sortBy.
     */
    private void sortPages() {
        ArrayList<ScanNode> ls = document.sortedChildren();

        Collections.sort(ls, NodeComparators.comparatorFor(sortBy));

        pageListController.setData(document, ls);
    }

    /**
     * Opens the in-app camera to add pages to this document, which is identified by its file name.
     * KEY_ACTION_NEW_FROM is 1 here, as in the camera-preview branch of onActivityResult, and 2 on
     * the gallery path.
     */
    private void startLiveCamera() {
        DebugLog.log("start LiveCameraActivity");
        Intent intent = new Intent(this, LiveCameraActivity.class);
        intent.putExtra("KEY_ACTION", 1);
        intent.putExtra("KEY_ACTION_NEW_FROM", 1);
        intent.putExtra("KEY_DOCUMENT_ID", document.getFileName());
        startActivity(intent);
    }

    /**
     * An empty or null selection stops with a toast. Otherwise, if key 10 is at 12, it is set back
     * to 11 before printing. A failure to start printing is logged and shown as a toast.
     */
    private void printPages(ArrayList<ScanNode> selectedItems) {
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.eventDispatcher.getResult(10) == 12) {
            this.eventDispatcher.dispatchResult(10, 11, null);
        }

        // Analytics are logged only after the selection passes the check, so a tap with nothing
        // selected is not counted. Actions here log select_content with an item_id naming the
        // action and the content type CONTENT_TYPE_ACTION.
        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_PRINT");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        try {
            this.document.shareNodes(this, selectedItems);
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onActivityResult matches request code 991 and sends the picked image URIs to
     * LiveCameraActivity with the same document id.
     */
    void openGalleryPicker() {
        Intent intent = new Intent(this, GalleryMultiSelectActivity.class);
        intent.putExtra("KEY_ACTION", 1);
        intent.putExtra("KEY_ACTION_NEW_FROM", 2);
        intent.putExtra("KEY_DOCUMENT_ID", this.document.getFileName());
        this.startActivityForResult(intent, 991);
    }

    /**
     * Created together with the activity. It is registered in onResume and unregistered in
     * onPause, so broadcasts reach it only while the screen is resumed.
     */
    final BroadcastReceiver pageReceiver = new SavePageReceiver(this);

    /**
     * Each call builds a new SaveAsDialog, replacing the one created in onCreate, and hands it the
     * pages. An empty or null list stops with a toast before any analytics are logged.
     */
    void saveAsPdf(final ArrayList<ScanNode> selectedItems) {
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle params = new Bundle();
        params.putString("item_id", "TOOL_BAR_SAVE_PDF");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        this.pdfSaver = new SaveAsDialog(this, this.mHandler, this.eventDispatcher);
        this.pdfSaver.showForItems(selectedItems);
    }

    /**
     * Unlike saveAsPdf, it reuses the ShareDialog created in onCreate. onShare calls it with the
     * controller's selection and onShareAll with every page of the document.
     */
    private void sharePages(ArrayList<ScanNode> selectedItems) {
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_SHARE");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        this.shareHelper.showShareDialog(selectedItems);
    }

    /**
     * Like printPages, it moves a key-10 value of 12 back to 11 before starting. UploadToCloudTask
     * then runs with the activity and the pages; the lint suppression covers that task holding the
     * activity.
     */
    @SuppressLint({"StaticFieldLeak"})
    private void uploadPagesToCloud(ArrayList<ScanNode> selectedItems) {
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.eventDispatcher.getResult(10) == 12) {
            this.eventDispatcher.dispatchResult(10, 11, null);
        }

        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_UPLOAD_TO_CLOUD");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        UploadToCloudTask uploadTask = new UploadToCloudTask(this, selectedItems);
        uploadTask.execute();
    }


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent within this app's process reach
     * pageReceiver.
     */
    private void registerPageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PAGE_SAVED");
        intentFilter.addAction("ACTION_SCAN_COMPLETED");
        intentFilter.addAction("ACTION_EXPORT_GALLERY_COMPLETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(pageReceiver, intentFilter);
    }

    /**
     * onPause also runs after an onResume that finished before registering, so this can be called
     * for a receiver that was never registered; any IllegalArgumentException is only printed.
     */
    private void unregisterPageReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pageReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands capture to an external camera app. It creates a content URI for a new file in
     * ScanStorage.DATA_DIR, grants every app that can handle the intent access to it, and starts
     * the app with request code 992. When no app resolves the intent, nothing happens and no toast
     * is shown.
     */
    private void launchCamera() {
        cameraImageUri = null;
        // native camera mode
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The name is the current time in milliseconds with no extension, so captures at least
            // a millisecond apart get different files.
            final String fileName = System.currentTimeMillis() + "";
            String filePath = ScanStorage.DATA_DIR + File.separator + fileName;
            File mediaFile = new File(filePath);
            cameraImageUri = FileProvider.getUriForFile(this, "com.jalvanor.scannerpro.provider", mediaFile);
            DebugLog.log("Camera uri: " + cameraImageUri);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            PackageManager pm = getPackageManager();

            // Write access is needed because the camera app writes the photo into this URI.
            // Granting it to each matching package covers whichever app the user picks.
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, cameraImageUri, (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }

            // If starting the app still fails with ActivityNotFoundException, a toast is shown
            // instead of a crash.
            try {
                PageListActivity.this.startActivityForResult(intent, 992);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PageListActivity.this, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single entry point for confirmed dialogs, chosen by callbackId. Id 2 applies and stores a
     * sort option, ids 0 and 5 delete pages, and id 1 renames the document. Any other id does
     * nothing.
     */
    @Override
    public void onConfirm(int callbackId, int optionId, int positionId, String newText) {

        if (callbackId == 2) {
            // The chosen optionId is saved so that the next onCreate reads the same sort order.
            this.sortBy = optionId;
            SharedPrefs.setInt(this, "KEY_PAGE_LIST_SORT_BY", this.sortBy);

            ArrayList<ScanNode> ls = document.sortedChildren();

            Collections.sort(ls, NodeComparators.comparatorFor(this.sortBy));

            pageListController.setData(document, ls);
        } else if (callbackId == 0 || callbackId == 5) {

            // As in the other page actions, a key-10 value of 12 goes back to 11 before the delete
            // is sent.
            if (this.eventDispatcher.getResult(10) == 12) {
                this.eventDispatcher.dispatchResult(10, 11, null);
            }

            ArrayList<ScanNode> selectedItems = this.pageListController.getSelectedPages();
            // Id 5 is the target id set by onDeleteAll; it uses every page of the document instead
            // of the controller's current selection.
            if (callbackId == 5) {
                selectedItems = this.document.sortedChildren();
            }

            // Pages are sent by file name to listeners on key 40 with value 42 and source 2. This
            // method deletes nothing itself.
            ArrayList<String> nodesToDelete = new ArrayList<>();
            for (ScanNode n : selectedItems) {
                nodesToDelete.add(n.getFileName());
            }

            Bundle eventParams = new Bundle();
            eventParams.putStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY", nodesToDelete);
            eventParams.putInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY", 2);

            this.eventDispatcher.dispatchResult(40, 42, eventParams);

            return;

        } else if (callbackId == 1) {
            // setName can throw IOException. The title changes only after it succeeds, so on
            // failure the toolbar keeps the old name and a toast appears.
            try {
                this.document.setName(newText);

                if (this.titleView != null) {
                    this.titleView.setText(newText);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(PageListActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back first returns key 10 to 11 from any other value, such as 12 after a selection click or
     * 13 after onRepositionClick. Only a press while the value is already 11 leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.eventDispatcher.getResult(10) != 11) {
            this.eventDispatcher.dispatchResult(10, 11, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterPageReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The document is null when onCreate found no node for the id, and also when onCreate
        // returned early, so the screen closes at once.
        if (this.document == null) {
            finish();
            return;
        }

        // A document with no pages left is reported by its file name on key 50 with value 51. The
        // screen then closes without registering the receiver.
        if (this.document.sortedChildren().isEmpty()) {
            ArrayList<String> nodesToDelete = new ArrayList<>();
            nodesToDelete.add(this.document.getFileName());

            Bundle eventParams = new Bundle();
            eventParams.putStringArrayList("ACTION_ACTIVITY_DELETE_EMPTY_DOCUMENT_ID_LIST_KEY", nodesToDelete);
            this.eventDispatcher.dispatchResult(50, 51, eventParams);

            finish();
            return;
        }

        //register a receiver to listen to the result of exporting events background task
        registerPageReceiver();

        // always sort the page list when the activity is resumed
        this.sortPages();

        // Selects the pages whose file names came with the launch intent and scrolls to the first
        // one found, using indices in sortedChildren. Example: with pages a, b, c, d and pending
        // ids d and b, selectedItems becomes b then d, and the scroll goes to position 1.
        if (this.pendingNewPageIds != null && this.pendingNewPageIds.size() > 0) {
            ArrayList<ScanNode> ls = this.document.sortedChildren();

            int firstPosition = -1;
            ArrayList<ScanNode> selectedItems = new ArrayList<>();

            for (int i = 0; i < ls.size(); ++i) {
                for (String s : this.pendingNewPageIds) {
                    if (s.equals(ls.get(i).getFileName())) {
                        selectedItems.add(ls.get(i));
                        if (firstPosition < 0) {
                            firstPosition = i;
                        }
                        // Stops at the first matching id, so a page is added once even if its name
                        // appears twice in the pending list.
                        break;
                    }
                }
            }

            this.pageListController.setPendingPages(selectedItems);

            // firstPosition stays at -1 when no id matched. In that case there is no scroll, but
            // setPendingPages still receives the empty list.
            if (firstPosition >= 0) {
                this.pageListController.scrollTo(firstPosition);
            }

            this.pendingNewPageIds = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission to write storage, the screen closes before any view or field is set
        // up, which leaves document null for onResume.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        Intent intent = this.getIntent();

        if (intent == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_page_list);

        coverView = findViewById(R.id.coverView);
        rootView = findViewById(R.id.rootView);

        this.mHandler = new Handler();
        this.eventDispatcher = new EventDispatcher();

        bottomMenuView = findViewById(R.id.bottom_menu);
        bottomMenu = new BottomBarClickListener(this, bottomMenuView, this);

        multiSelectMenuView = findViewById(R.id.bottom_multi_select_menu);
        multiSelectMenu = new BottomMenuListener(this, multiSelectMenuView, this);

        String parentId = intent.getStringExtra("INTENT_KEY_DOCUMENT_ID");

        DebugLog.log("parent id: " + parentId);

        // The id from INTENT_KEY_DOCUMENT_ID is looked up among the children of the ScanStorage
        // root.
        this.document = ScanStorage.getInstance().getRoot().findChild(parentId);

        DebugLog.log("parent: " + this.document);

        this.startFrom = intent.getIntExtra("INTENT_KEY_START_ACTIVITY_FROM", 0);

        this.viewType = SharedPrefs.getInt(this, "KEY_PAGE_LIST_VIEW_TYPE", 0);
        this.sortBy = SharedPrefs.getInt(this, "KEY_PAGE_LIST_SORT_BY", 3);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_48dp);
        }

        // The toolbar views, popup and more-action menu are set up only when main_toolbar exists;
        // otherwise their fields stay null.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new BackClickListener(this));
            this.normalToolbar = toolbar.findViewById(R.id.main_toolbar_normal);
            this.selectFileToolbar = toolbar.findViewById(R.id.main_toolbar_select_file);
            this.changePositionToolbar = toolbar.findViewById(R.id.main_toolbar_change_position);

            this.titleView = toolbar.findViewById(R.id.toolbar_title);

            if (this.document != null) {
                this.titleView.setText(this.document.getLabel());
            }

            this.selectedCountTitle = toolbar.findViewById(R.id.toolbar_item_selected_title);

            this.moreActionView = toolbar.findViewById(R.id.toolbar_more_action);
            this.moreActionView.setOnClickListener(this);
            this.moreActionView.setOnLongClickListener(this);

            this.popupMenu = new PopupMenu(this, this.moreActionView, Gravity.END);

            this.moreActionMenu = new ViewOptionsMenu(this, this, moreActionView);

            if (SettingActivity.isNativeCameraEnabled()) {
                this.moreActionMenu.disableNativeCamera();
            }

            // The menu label names the other mode: viewType 0 shows the view-as-list entry, and
            // any other value shows the view-as-grid entry.
            if (this.viewType == 0) {
                this.moreActionMenu.setViewModeLabel(R.drawable.ic_view_list_24dp, R.string.view_as_list);
            } else {
                this.moreActionMenu.setViewModeLabel(R.drawable.ic_view_grid_24dp, R.string.view_as_grid);
            }

            toolbar.findViewById(R.id.toolbar_select_all).setOnClickListener(this);

            this.selectAllCheckBox = toolbar.findViewById(R.id.toolbar_select_all_checkbox);
            selectAllCheckBox.setOnClickListener(this);
        }

        // The save and share dialogs take mHandler and eventDispatcher, so both must be created
        // before this point, as they are above.
        this.sortDialog = new SortByDialog(this, this.sortBy, this).createDialog();
        this.pdfSaver = new SaveAsDialog(this, this.mHandler, this.eventDispatcher);
        this.shareHelper = new ShareDialog(this, this.mHandler, this.eventDispatcher);
        this.renameHelper = new RenameDialog(this, this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        this.pageListController = new PageListController(this, recyclerView, this.eventDispatcher);

        // The saved view type is sent on key 20, value 24 for 0 and 25 otherwise, right after the
        // controller is built. onViewModeClick sends the same pair. The handler objects below are
        // added only after this dispatch.
        if (this.viewType == 0) {
            this.eventDispatcher.dispatchResult(20, 24, null);
        } else {
            this.eventDispatcher.dispatchResult(20, 25, null);
        }

        this.pendingNewPageIds = intent.getStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST");

        ViewStateHandler viewStateObserver = new ViewStateHandler(this);
        SelectionCountHandler selectionObserver = new SelectionCountHandler(this);
        DeleteEmptyHandler deletedDocumentObserver = new DeleteEmptyHandler(this);
        ProgressDialogHandler progressObserver = new ProgressDialogHandler(this);
        ToastMessageHandler toastObserver = new ToastMessageHandler(this);

        this.eventDispatcher.addListener(viewStateObserver);
        this.eventDispatcher.addListener(selectionObserver);
        this.eventDispatcher.addListener(deletedDocumentObserver);
        this.eventDispatcher.addListener(progressObserver);
        this.eventDispatcher.addListener(toastObserver);
        this.eventDispatcher.addListener(new SavePagePdfListener(this));

        // Key 10 starts at 11 through putResult. onBackPressed treats 11 as the state in which
        // back leaves the screen.
        this.eventDispatcher.putResult(10, 11);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(this.getString(R.string.progress_title));

        this.analytics = FirebaseAnalytics.getInstance(this);
        this.pageListHelper = new PageListGuide(this);
        // showIfNeeded receives the activity as its callback, so guide steps report back through
        // the onGuide methods below.
        this.pageListHelper.showIfNeeded(this);
    }

    /**
     * Dismisses the sort and progress dialogs if they are still showing, so they are not left
     * attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.sortDialog != null && this.sortDialog.isShowing()) {
            this.sortDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tapping the toolbar row toggles the checkbox here, while a tap on the checkbox itself has
     * already toggled it. Both paths then read isChecked: checked sends key 20 value 23, unchecked
     * sends value 21. Both end by setting key 10 to 12. The more-action button returns before
     * that, and unknown ids return without sending anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_more_action:
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "PAGE_MORE");
                bundle.putString("content_type", "CONTENT_TYPE_ACTION");
                this.analytics.logEvent("select_content", bundle);

                this.moreActionMenu.show();
                return;

            case R.id.toolbar_select_all:
                Bundle bundle2 = new Bundle();
                bundle2.putString("item_id", "SELECT_ALL");
                bundle2.putString("content_type", "CONTENT_TYPE_ACTION");
                this.analytics.logEvent("select_content", bundle2);

                this.selectAllCheckBox.setChecked(!this.selectAllCheckBox.isChecked());

                if (this.selectAllCheckBox.isChecked()) {
                    this.eventDispatcher.dispatchResult(20, 23, null);
                } else {
                    this.eventDispatcher.dispatchResult(20, 21, null);
                }

                break;

            case R.id.toolbar_select_all_checkbox:
                Bundle bundle3 = new Bundle();
                bundle3.putString("item_id", "SELECT_ALL");
                bundle3.putString("content_type", "CONTENT_TYPE_ACTION");
                this.analytics.logEvent("select_content", bundle3);

                if (this.selectAllCheckBox.isChecked()) {
                    this.eventDispatcher.dispatchResult(20, 23, null);
                } else {
                    this.eventDispatcher.dispatchResult(20, 21, null);
                }

                break;

            default:
                return;
        }

        this.eventDispatcher.dispatchResult(10, 12, null);
    }

    /**
     * Returning true consumes the long press, so no click follows it. The toast is placed near the
     * pressed view.
     */
    @Override
    public boolean onLongClick(View v) {
        CommonUtils.showToastNearView(this, v);
        return true;
    }

    /**
     * Like onDismiss and onMenuDismiss, it only hides the cover view.
     */
    @Override
    public void onPopupDismiss() {
        this.hideCoverView();
    }

    @Override
    public void onDismiss() {
        this.hideCoverView();
    }

    @Override
    public void onPrint() {
        if (isScanInProgress())
            return;
        this.printPages(this.pageListController.getSelectedPages());
    }

    /**
     * Fills the rename dialog with getDisplayName. The dialog was given this activity as its
     * listener in onCreate.
     */
    @Override
    public void onRename() {

        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_RENAME");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        this.renameHelper.showWithText(this.document.getDisplayName());
    }

    /**
     * Target id 5 makes onConfirm delete every page. The dialog shows the total number of pages.
     */
    @Override
    public void onDeleteAll() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_DELETE");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this, this, this.getString(R.string.this_doc_cannot_be_recovered_after_deleting));
        confirmDialog.setTargetId(5);
        confirmDialog.showDialog(this.document.sortedChildren().size());
    }

    /**
     * The dialog shows the number of selected pages. The delete branch of onConfirm reads the
     * controller's selection again when it runs, not the list checked here.
     */
    @Override
    public void onDelete() {
        ArrayList<ScanNode> selectedItems = this.pageListController.getSelectedPages();
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_DELETE");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this, this, this.getString(R.string.selected_pages_cannot_be_recovered_after_deleting));
        confirmDialog.showDialog(selectedItems.size());
    }

    @Override
    public void onShare() {
        if (isScanInProgress())
            return;
        sharePages(this.pageListController.getSelectedPages());
    }

    @Override
    public void onSave() {
        if (isScanInProgress())
            return;

        saveAsPdf(this.pageListController.getSelectedPages());
    }

    @Override
    public void onPrintAll() {
        if (isScanInProgress())
            return;
        printPages(this.document.sortedChildren());
    }

    /**
     * There is no selection check here: OpenPdfTask is started with only the activity.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onPreview() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "BS_DOC_PREVIEW");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        new OpenPdfTask(this).execute();
    }

    @Override
    public void onUpload() {
        if (isScanInProgress())
            return;

        uploadPagesToCloud(this.pageListController.getSelectedPages());
    }

    /**
     * Sends the selected pages by file name with TYPE 0 and the current viewType as VIEW_TYPE.
     * onMove builds the same intent with TYPE 1.
     */
    @Override
    public void onCopy() {
        if (isScanInProgress())
            return;

        ArrayList<ScanNode> selectedItems = this.pageListController.getSelectedPages();
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.eventDispatcher.getResult(10) == 12) {
            this.eventDispatcher.dispatchResult(10, 11, null);
        }
        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_COPY");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        Intent intent = new Intent(this, CopyMoveActivity.class);
        intent.putExtra("TYPE", 0);
        intent.putExtra("KEY_DOCUMENT_ID", this.document.getFileName());
        intent.putExtra("VIEW_TYPE", this.viewType);

        ArrayList<String> pageId = new ArrayList<>();

        for (ScanNode s : selectedItems) {
            pageId.add(s.getFileName());
        }

        intent.putStringArrayListExtra("KEY_PAGE_ID_LIST", pageId);
        this.startActivity(intent);
    }

    /**
     * Three request codes lead to action. 111 sends the picked file path, or an empty string when
     * the result is not RESULT_OK, on key 70 value 71. 991 with RESULT_OK passes the gallery URIs
     * to LiveCameraActivity. 992 with RESULT_OK passes the captured URI to PagePreviewActivity.
     * Code 990, other codes and non-OK results for 991 or 992 do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_ON_ACTIVITY_RESULT_FILE_PICKER_FILE_PATH_KEY", resultCode == RESULT_OK ? data.getData().getPath() : "");
            this.eventDispatcher.dispatchResult(70, 71, bundle);
        } else if (requestCode != 990) {

            if (resultCode == RESULT_OK && requestCode == 991) {
                ArrayList<Parcelable> pickedImages = data.getParcelableArrayListExtra("KEY_EXTRA_URIS");
                ArrayList<Parcelable> imageUriList = new ArrayList<>(pickedImages);
                Intent intent = new Intent(this, LiveCameraActivity.class);
                intent.putExtra("KEY_ACTION", 1);
                intent.putExtra("KEY_ACTION_NEW_FROM", 2);
                intent.putExtra("KEY_DOCUMENT_ID", this.document.getFileName());
                intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", imageUriList);
                startActivity(intent);
            } else if (resultCode == RESULT_OK && requestCode == 992 && cameraImageUri != null) {
                Intent intent = new Intent(this, PagePreviewActivity.class);
                intent.putExtra("KEY_ACTION", 1);
                intent.putExtra("KEY_ACTION_NEW_FROM", 1);
                intent.putExtra("KEY_DOCUMENT_ID", this.document.getFileName());

                ArrayList<Parcelable> imageUriList = new ArrayList<>();
                imageUriList.add(cameraImageUri);
                intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", imageUriList);
                startActivity(intent);

            }
        }
    }


    /**
     * Sends key 20 value 21 before moving key 10 to 12, which is how the select-all paths in
     * onClick also end.
     */
    @Override
    public void onSelectClick() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "PAGE_SELECT");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        this.eventDispatcher.dispatchResult(20, 21, null);
        this.eventDispatcher.dispatchResult(10, 12, null);
    }

    /**
     * Toggles viewType, saves it, sends it on key 20, then posts ViewModeToggleRunnable on
     * mHandler after MENU_DELAYED. Example: viewType 0 becomes 1, KEY_PAGE_LIST_VIEW_TYPE is
     * stored as 1, and value 25 is sent.
     */
    @Override
    public void onViewModeClick() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "PAGE_VIEW_AS");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        // change the view type
        this.viewType = this.viewType == 0 ? 1 : 0;

        SharedPrefs.setInt(this, "KEY_PAGE_LIST_VIEW_TYPE", this.viewType);

        if (this.viewType == 0) {
            this.eventDispatcher.dispatchResult(20, 24, null);
        } else {
            this.eventDispatcher.dispatchResult(20, 25, null);
        }

        this.mHandler.postDelayed(new ViewModeToggleRunnable(this), MENU_DELAYED);
    }

    @Override
    public void onSortClick() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "PAGE_SORT");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        this.sortDialog.show();
    }

    /**
     * While the guide is showing, this button moves the guide to its more step and shares nothing.
     * The guide check runs before the scan check, so it still works during a save.
     */
    @Override
    public void onShareAll() {
        if (isGuideShown && this.pageListHelper != null) {
            this.pageListHelper.showMoreGuide(this);
            return;
        }

        if (isScanInProgress())
            return;
        this.sharePages(this.document.sortedChildren());
    }

    @Override
    public void onSaveAllPdfClick() {
        // While the guide is showing, this button moves to the share guide step instead of saving.
        if (isGuideShown && this.pageListHelper != null) {
            this.pageListHelper.showShareGuide(this);
            return;
        }

        if (isScanInProgress())
            return;
        this.saveAsPdf(this.document.sortedChildren());
    }

    /**
     * Uses the external camera whatever the native-camera setting, which onScanMoreClick does
     * check. Without permission it asks with code 103, and a grant for that code also leads to
     * launchCamera.
     */
    @Override
    public void onCameraClick() {
        if (isScanInProgress())
            return;

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // native camera mode
            launchCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    103);
        }
    }

    @Override
    public void onMenuDismiss() {
        this.hideCoverView();
    }

    @Override
    public void onImportImageClick() {
        CommonUtils.logItemEvent(this.analytics, "DOC_IMPORT_IMAGE", null, "CONTENT_TYPE_ACTION", "select_content");

        if (isGuideShown && this.pageListHelper != null) {
            this.pageListHelper.showSaveGuide(this);
            return;
        }

        if (isScanInProgress())
            return;

        openGalleryPicker();
    }

    /**
     * The native-camera setting chooses the path: enabled means launchCamera with permission code
     * 103, otherwise startLiveCamera with code 101. The analytics event is logged even when a save
     * in progress then stops the action.
     */
    @Override
    public void onScanMoreClick() {
        CommonUtils.logItemEvent(this.analytics, "DOC_CAMERA", null, "CONTENT_TYPE_ACTION", "select_content");

        if (isScanInProgress())
            return;

        if (SettingActivity.isNativeCameraEnabled()) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        103);
            } else {
                launchCamera();
            }
        } else {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        101);
            } else {
                startLiveCamera();
            }
        }
    }

    /**
     * Only the first grant result is read, because each request asks for the camera alone. An
     * empty result array, as for a cancelled request, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLiveCamera();
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 103) { // native camera mode
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMenuMultiSelectMore(View anchor) {
        if (isScanInProgress())
            return;
        new PageListMenu(this, this, anchor).show();
    }

    @Override
    public void onUploadAll() {
        if (isScanInProgress())
            return;
        this.uploadPagesToCloud(this.document.sortedChildren());
    }

    @Override
    public void onMenuMore(View anchor) {
        // Opening this menu clears the guide flag and dismisses the guide before the scan check,
        // so the guide ends even when a save in progress then keeps the menu from opening.
        isGuideShown = false;
        if (this.pageListHelper != null) {
            this.pageListHelper.dismissGuide();
        }

        if (isScanInProgress())
            return;

        new DocumentMenu(this, this, anchor).showMenu();
    }

    @Override
    public void onGuideShown() {
        // isGuideShown is true only while the guide is showing. The share, save-all and import
        // buttons test it.
        isGuideShown = true;
    }

    @Override
    public void onGuideAddDone() {
        isGuideShown = false;
    }

    /**
     * These step callbacks open another guide step: save-done shows the save guide, share-done the
     * share guide, and copy-done the more guide. The add and more steps only clear the flag.
     */
    @Override
    public void onGuideSaveDone() {
        if (this.pageListHelper != null) {
            this.pageListHelper.showSaveGuide(this);
        }
    }

    @Override
    public void onGuideShareDone() {
        if (this.pageListHelper != null) {
            this.pageListHelper.showShareGuide(this);
        }
    }

    @Override
    public void onGuideCopyDone() {
        if (this.pageListHelper != null) {
            this.pageListHelper.showMoreGuide(this);
        }
    }

    @Override
    public void onGuideMoreDone() {
        isGuideShown = false;
    }

    @Override
    public void onMove() {
        if (isScanInProgress())
            return;

        ArrayList<ScanNode> selectedItems = this.pageListController.getSelectedPages();
        if (selectedItems == null || selectedItems.size() == 0) {
            Toast.makeText(this, R.string.select_an_item_first, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.eventDispatcher.getResult(10) == 12) {
            this.eventDispatcher.dispatchResult(10, 11, null);
        }
        Bundle params = new Bundle();
        params.putString("item_id", "BS_PAGE_MULTI_MOVE");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        Intent intent = new Intent(this, CopyMoveActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("KEY_DOCUMENT_ID", this.document.getFileName());
        intent.putExtra("VIEW_TYPE", this.viewType);

        ArrayList<String> pageId = new ArrayList<>();

        for (ScanNode s : selectedItems) {
            pageId.add(s.getFileName());
        }

        intent.putStringArrayListExtra("KEY_PAGE_ID_LIST", pageId);
        this.startActivity(intent);
    }

    @Override
    public void onRepositionClick() {
        if (isScanInProgress())
            return;

        Bundle params = new Bundle();
        params.putString("item_id", "CHANGE_POSITION");
        params.putString("content_type", "CONTENT_TYPE_ACTION");
        this.analytics.logEvent("select_content", params);

        // Only moves key 10 to 13; onBackPressed or a later page action returns it to 11.
        this.eventDispatcher.dispatchResult(10, 13, null);
    }
}
