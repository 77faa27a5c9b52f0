/*
 * Runs the main document list screen. It loads the root folder's children from ScanStorage, sorts
 * them by a saved option and hands them to a DocumentListView. It also routes toolbar, drawer,
 * floating-menu and search input to the matching actions. Cross-component signals go through one
 * EventDispatcher: slot 10 holds a value that onCreate sets to 11, and other slots carry one-shot
 * commands. onCreate must run first to build the views, the dispatcher and the dialogs; onResume
 * then checks storage permission and, when checkAndUpdateApp allows, reloads the list through
 * onResumeWork. Gallery and camera results come back in onActivityResult and are forwarded to the
 * next screen as a URI list.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.LiveCameraActivity;
import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.common.CpuUtils;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;
import com.jalvanor.scannerpro.control.ui.common.RateDialog;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.gallery.GalleryMultiSelectActivity;
import com.jalvanor.scannerpro.control.ui.licenses.ActivityLicense;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.jalvanor.scannerpro.sdk.filter.FilterService;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        View.OnLongClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        OnConfirmListener,
        SortOptionsCallback,
        ViewPopupMenu.ViewPopupCallback,
        TourGuideController.TourGuideCallback {

    /**
     * The fields below are filled in onCreate; most are package-private so the listener and helper
     * classes built there can reach them.
     */
    ActionBar actionBar;
    View normalToolbarView;
    View selectFileToolbarView;

    TextView titleView;

    View moreActionButton;

    DocumentListView recyclerAdapter;

    ProgressDialog progressDialog;

    private DocumentActionSheet documentSheet;
    FloatingActionMenu addFabMenu;

    private TourGuideController tourGuide;
    private View coverView;
    private View dimView;

    ViewPopupMenu moreMenu;

    MainActionController selectFileSheet;

    /**
     * Only 0 or 1. It is read from preferences in onCreate, and onViewToggled flips and saves it
     * again.
     */
    int viewType;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    EventDispatcher actionBus;

    View emptyFolderContainer;

    CheckBox selectAllCheckBox;
    TextView selectedTitle;

    private Dialog sortDialog;
    /**
     * Sort option passed to NodeComparators.comparatorFor. It defaults to 2 when nothing is saved,
     * and onConfirm with request code 2 replaces it.
     */
    private int sortBy;
    ProgressDialog updateDialog;
    private SearchView searchView;
    View emptySearchResultView;
    /**
     * Taken from the launch intent in onCreate. onResumeWork forwards it once and then sets it to
     * null.
     */
    private ArrayList<String> deletedDocumentIds = null;

    Handler mHandler;
    /**
     * Set true in onCreate and cleared by onResumeWork. While it is true, onResume empties the
     * search query.
     */
    boolean resumeWorkPending = false;
    /**
     * Output location for the system camera. It is reset to null before each launch, so a camera
     * result without a URI is ignored.
     */
    private Uri cameraUri;
    private int titleTapCount = 0;
    /**
     * A value of -1 means no title-tap sequence is running.
     */
    private long lastTitleTapTime = -1;

    FirebaseAnalytics analytics;
    private RateDialog rateDialog;
    /**
     * Set false when the system camera opens; this class reads it only for logging.
     */
    boolean showAds = true;
    FirebaseRemoteConfig remoteConfig;

    /**
     * Returns true only when a previous run already set the update flag. If storage setup fails,
     * it shows a toast and returns false. On the first run with no old data folder, it calls
     * onResumeWork itself and sets the flag. Returning false in that case keeps onResume from
     * calling onResumeWork a second time.
     */
    private boolean checkAndUpdateApp() {
        DebugLog.log("LiveCameraActivity:  checkAndUpdateApp");
        int appUpdated = SharedPrefs.getInt(this, "PREF_KEY_APP_UPDATED", 0);
        try {
            ScanStorage.init(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.check_app_permission, Toast.LENGTH_SHORT)
                .show();
            return false;
        }
        // A flag of 0 means the one-time move from the old internal folder has not happened yet.
        if (appUpdated == 0) {
            File f = new File(getFilesDir() + File.separator + "EasyScanner");
            if (f.exists()) {
                DebugLog.log("LiveCameraActivity:  checkAndUpdateApp: async update old file");
                // The old folder exists, so the update runs in an AsyncTask. The flag is not set
                // here, and the method returns false, so onResume skips onResumeWork for this run.
                AppUpdateTask appTask = new AppUpdateTask(this);
                appTask.execute();
            } else {
                DebugLog.log("LiveCameraActivity:  checkAndUpdateApp: oldRoot.exists() = false");
                onResumeWork();
                SharedPrefs.setInt(this, "PREF_KEY_APP_UPDATED", 1);
            }
        }
        return appUpdated != 0;
    }

    /**
     * Rebuilds the overflow popup on every resume, so it reflects the current settings. The
     * emptiness check reads the visibility left by the last loadData, because onResume calls this
     * method before onResumeWork.
     */
    private void updateViewMenu() {
        if (moreActionButton == null) {
            return;
        }
        moreMenu = new ViewPopupMenu(this, this, moreActionButton);

        if (SettingActivity.isNativeCameraEnabled()) {
            moreMenu.hideCameraOption();
        }

        // The toggle offers the other layout. With viewType 0 the menu shows the list entry; with
        // 1 it shows the grid entry.
        if (viewType == 0) {
            moreMenu.setViewToggle(R.drawable.ic_view_list_24dp, R.string.view_as_list);
        } else {
            moreMenu.setViewToggle(R.drawable.ic_view_grid_24dp, R.string.view_as_grid);
        }

        if (emptyFolderContainer.getVisibility() == View.VISIBLE) {
            moreMenu.hideViewToggle();
        }
    }

    /**
     * Blocks a new scan while FilterService is still saving. In that case it shows a toast and
     * returns true, and callers return right away.
     */
    private boolean isScanningInProgress() {
        if (FilterService.isSaving) {
            Toast.makeText(this, R.string.please_wait_until_scanning_is_completed, Toast.LENGTH_SHORT)
                .show();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Back from search: the unfiltered list returns. */
    void restoreToolbar() {
        loadData();
    }

    /**
     * The nodes are sorted by the saved sort option before they go to the adapter. An empty root
     * empties the adapter too and shows the empty placeholder.
     */
    final void loadData() {
        DebugLog.log("LiveCameraActivity:  loadData");
        ArrayList<ScanNode> nodes = ScanStorage.getInstance().getRoot().getChildren();
        // Sorting is skipped for an empty list, but the adapter still gets that empty list, so
        // stale rows are cleared.
        if (nodes.size() > 0) {
            Collections.sort(nodes, NodeComparators.comparatorFor(sortBy));
            recyclerAdapter.setDocuments(nodes);
            emptyFolderContainer.setVisibility(View.GONE);
        } else {
            recyclerAdapter.setDocuments(nodes);
            emptyFolderContainer.setVisibility(View.VISIBLE);
        }
    }

    final void openMarketPage() {
        try {
            Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                final String appName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reloads the list unless dispatcher slot 10 holds 14. It then forwards any document IDs that
     * came in the launch intent.
     */
    final void onResumeWork() {
        DebugLog.log("LiveCameraActivity:  onResumeWork");
        if (resumeWorkPending) {
            resumeWorkPending = false;
        }

        int mode = actionBus.getResult(10);
        if (mode != 14) {
            loadData();
        }

        // The IDs go to slot 40 as command 42, with source value 3 in the bundle. The field is
        // then nulled, so later resumes do not resend them.
        if (deletedDocumentIds != null && deletedDocumentIds.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ACTION_RECYCLER_VIEW_NOTIFY_ITEM_ID_LIST_KEY",
                deletedDocumentIds);
            bundle.putInt("ACTION_RECYCLER_VIEW_NOTIFY_FROM_KEY", 3);

            actionBus.dispatchResult(40, 42, bundle);
            deletedDocumentIds = null;
        }
    }

    /**
     * Starts the system capture intent and has it write to a new file in ScanStorage.DATA_DIR. The
     * file is named by the current time in milliseconds, so two captures do not share a name.
     */
    private void openCamera() {
        if (isScanningInProgress()) {
            return;
        }
        showAds = false;
        cameraUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {

            String fileName = ScanStorage.DATA_DIR + File.separator + System.currentTimeMillis();
            cameraUri =
                FileProvider.getUriForFile(this, "com.jalvanor.scannerpro.provider", new File(fileName));
            DebugLog.log("Camera uri: " + cameraUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // The output is a content URI from this app's FileProvider. Each activity that can
            // handle the capture is given read and write access, so whichever camera app the user
            // picks can write the image.
            List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, cameraUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            try {
                // The result comes back to onActivityResult with request code 992.
                startActivityForResult(intent, 992);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    /**
     * Any running animation is stopped first, so two bounce animations and their listeners never
     * stack on the button.
     */
    private void startCameraAnimation() {
        if (addFabMenu == null) {
            return;
        }
        stopCameraAnimation();
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounceAnimation.setAnimationListener(new LoopAnimationListener(this, bounceAnimation));
        addFabMenu.startAnimation(bounceAnimation);
    }

    /**
     * The listener is detached before cancel, so it is not told about the cancel. The catch also
     * covers a null addFabMenu.
     */
    private void stopCameraAnimation() {
        DebugLog.log("stopCameraAnimation");
        try {
            Animation animation = addFabMenu.getAnimation();
            if (animation != null) {
                animation.setAnimationListener(null);
                animation.cancel();
            }
            addFabMenu.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every branch that logs to Firebase sends the same two fields; only the item ID
            // differs.
            case R.id.toolbar_more_action:
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_MORE");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                moreMenu.show();
                break;
            // The toolbar button does not toggle the box by itself, so the box is flipped here by
            // hand. It then dispatches 23 (checked) or 21 (unchecked) to slot 20, and 12 to slot
            // 10.
            case R.id.toolbar_select_all:
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "SELECT_ALL");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                if (selectAllCheckBox.isChecked()) {
                    actionBus.dispatchResult(20, 23, null);
                } else {
                    actionBus.dispatchResult(20, 21, null);
                }
                actionBus.dispatchResult(10, 12, null);
                break;
            case R.id.btLiveCamera:
                CommonUtils.logItemEvent(analytics, "DOC_CAMERA", "scan", "CONTENT_TYPE_ACTION",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                if (SettingActivity.isNativeCameraEnabled()) {
                    openCamera();
                } else {
                    launchCameraDelayed();
                }
                break;
            // A click on the checkbox has already toggled it, so there is no flip here; it
            // dispatches the same commands as the select-all button.
            case R.id.toolbar_select_all_checkbox:
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "SELECT_ALL");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

                if (selectAllCheckBox.isChecked()) {
                    actionBus.dispatchResult(20, 23, null);
                } else {
                    actionBus.dispatchResult(20, 21, null);
                }
                actionBus.dispatchResult(10, 12, null);
                break;
            // coverView blocks the list while the add menu is open; tapping it closes the menu.
            case R.id.addFABContainer:
                toggleAddMenu();
                break;
            case R.id.coverView:
                closeAddMenu();
                break;
            case R.id.toolbar_title:
                // Fifteen quick taps on the title show the build info
                if (lastTitleTapTime < 0) {
                    lastTitleTapTime = System.currentTimeMillis();
                }
                // A gap of more than 1500 ms since the last tap restarts the count. For example,
                // taps 1 s apart keep counting, and a 2 s pause resets the counter to 0 before it
                // goes up to 1.
                if (System.currentTimeMillis() - lastTitleTapTime > 1500) {
                    titleTapCount = 0;
                }
                titleTapCount++;
                lastTitleTapTime = System.currentTimeMillis();
                // After the fifteenth tap the package name and version are shown. The counter and
                // timestamp are then reset, so the next sequence starts from zero.
                if (titleTapCount == 15) {
                    try {
                        PackageInfo pInfo = getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        String packageName = pInfo.packageName;
                        int versionCode = pInfo.versionCode;
                        Toast.makeText(getApplicationContext(),
                            packageName + "  version " + version + "\nVersion code " + versionCode +
                                                        "\nAcmeApps - Build on 21 Nov, 2016",
                            Toast.LENGTH_LONG).show();
                    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    titleTapCount = 0;
                    lastTitleTapTime = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the time the rating dialog was last shown; onResume waits a week after this before
     * showing it again.
     */
    final void saveRateShownTime(Context context) {
        SharedPrefs.setLong(context, "KEY_PREFERENCE_RATE_SHOWED_TIME", System.currentTimeMillis());
    }

    private void showRateDialog(Context context) {
        rateDialog = new RateDialog(this, new RateDialogCallback(this, context));
        rateDialog.show();
    }

    /**
     * The mini buttons are removed on close because showAddFabItems adds two new ones on every
     * open; otherwise they would pile up.
     */
    void closeAddMenu() {
        startCameraAnimation();
        addFabMenu.close(true);
        coverView.setVisibility(View.GONE);
        addFabMenu.removeAllMenuButtons();
    }

    /**
     * Any running tour guide is closed first. The visibility of coverView then tells whether the
     * add menu is open.
     */
    void toggleAddMenu() {
        DebugLog.log("onFABClick");
        if (tourGuide != null) {
            DebugLog.log("start close tour guide");
            tourGuide.closeGuide();
        }

        if (coverView.getVisibility() == View.VISIBLE) {
            closeAddMenu();
        } else {
            showAddFabItems();
        }
    }

    /**
     * The permission request code says which camera to open once permission comes back: 103 for
     * the system camera, 101 for the in-app camera.
     */
    public void requestCameraScan() {
        CommonUtils.logItemEvent(analytics, "DOC_CAMERA", "scan", "CONTENT_TYPE_ACTION",
            FirebaseAnalytics.Event.SELECT_CONTENT);
        if (SettingActivity.isNativeCameraEnabled()) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    103);
            }
        } else {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
                launchCameraDelayed();
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    101);
            }
        }
    }

    /**
     * Opens the multi-select gallery. The images chosen there return to onActivityResult under
     * request code 991.
     */
    void importFromGallery() {
        if (isScanningInProgress()) {
            return;
        }
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_IMPORT_IMAGE");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        Intent intent = new Intent(this, GalleryMultiSelectActivity.class);
        intent.putExtra("KEY_ACTION", 2);
        intent.putExtra("KEY_ACTION_NEW_FROM", 2);
        startActivityForResult(intent, 991);
    }

    /**
     * The launch is posted 20 ms later on a new Handler for the calling thread, instead of
     * starting right away.
     */
    void launchCameraDelayed() {
        if (isScanningInProgress()) {
            return;
        }
        new Handler().postDelayed(new LaunchCameraRunnable(this), 20L);
    }

    /**
     * Stops the idle bounce and shows coverView. It then adds two mini buttons, import first and
     * camera second, to the floating menu and opens it.
     */
    void showAddFabItems() {
        stopCameraAnimation();
        coverView.setVisibility(View.VISIBLE);

        FloatingActionButton importFab = new FloatingActionButton(this);
        importFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        importFab.setColorNormalResId(R.color.colorAccent);
        importFab.setColorPressedResId(R.color.colorAccent);
        importFab.setImageResource(R.drawable.ic_import_white);
        importFab.setLabelText(getString(R.string.scan_from_photos));
        importFab.setOnClickListener(new ImportFabClickListener(this));
        FloatingActionButton scanFab = new FloatingActionButton(this);
        scanFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        scanFab.setColorNormalResId(R.color.colorAccent);
        scanFab.setColorPressedResId(R.color.colorAccent);
        scanFab.setImageResource(R.drawable.ic_camera_white);
        scanFab.setLabelText(getString(R.string.scan_by_camera));
        scanFab.setOnClickListener(new ScanFabClickListener(this));

        addFabMenu.addMenuButton(importFab);
        addFabMenu.addMenuButton(scanFab);
        addFabMenu.open(true);
    }

    public void hideDimView() {
        if (dimView != null) {
            dimView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfirm(int requestCode, int value, int data, String extras) {
        // Only request code 2, the sort dialog, is handled. The chosen value is saved before the
        // list is reloaded, so it survives a restart.
        switch (requestCode) {
            case 2:
                sortBy = value;
                SharedPrefs.setInt(this, "KEY_SORT_BY", sortBy);
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraSelected() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                103);
        }
    }

    @Override
    public void onSelectSelected() {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_SELECT");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        actionBus.dispatchResult(20, 21, null);
        actionBus.dispatchResult(10, 12, null);
    }

    @Override
    public void onSortSelected() {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_SORT");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        sortDialog.show();
    }

    @Override
    public void onDismissed() {
        hideDimView();
    }

    /**
     * Flips viewType between 0 and 1 and saves it. It dispatches 24 or 25 on slot 20, as onCreate
     * does at start, and posts ViewModeRunnable 500 ms later.
     */
    @Override
    public void onViewToggled() {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "DOC_VIEW_AS");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        viewType = viewType == 0 ? 1 : 0;
        SharedPrefs.setInt(this, "KEY_DOCUMENT_VIEW_TYPE", viewType);
        if (viewType == 0) {
            actionBus.dispatchResult(20, 24, null);
        } else {
            actionBus.dispatchResult(20, 25, null);
        }

        mHandler.postDelayed(new ViewModeRunnable(this), 500L);
    }

    @Override
    public void onGuideTapped() {
        toggleAddMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 belongs to a file picker. Its path, or an empty string when not OK,
        // goes to slot 70 as command 71, and nothing else runs.
        if (requestCode == 111) {
            Bundle bundle = new Bundle();
            String filePath;
            if (resultCode == RESULT_OK) {
                filePath = data.getData().getPath();
            } else {
                filePath = "";
            }
            bundle.putString("ACTION_ON_ACTIVITY_RESULT_FILE_PICKER_FILE_PATH_KEY", filePath);
            actionBus.dispatchResult(70, 71, bundle);
            return;
        }
        ArrayList<Uri> uris;
        Intent intent;
        // Gallery picks are copied into a new list and sent to LiveCameraActivity. Both branches
        // then share the same extra key for the URI list.
        if (requestCode == 991 && resultCode == RESULT_OK) {
            ArrayList<Uri> tempUris = data.getParcelableArrayListExtra("KEY_EXTRA_URIS");
            uris = new ArrayList<>(tempUris);
            intent = new Intent(this, LiveCameraActivity.class);
            intent.putExtra("KEY_ACTION", 2);
            intent.putExtra("KEY_ACTION_NEW_FROM", 2);
        } else if (resultCode == RESULT_OK && requestCode == 992) {
            DebugLog.log("Camera data: " + data);
            if (cameraUri == null) {
                return;
            }
            intent = new Intent(this, PagePreviewActivity.class);
            intent.putExtra("KEY_ACTION", 2);
            intent.putExtra("KEY_ACTION_NEW_FROM", 1);
            uris = new ArrayList<>();
            uris.add(cameraUri);
        } else {
            return;
        }
        intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", uris);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search. Next it resets slot 10 to 11 if it holds another
        // value. Only when slot 10 already holds 11 does the activity handle back normally.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            if (actionBus.getResult(10) != 11) {
                actionBus.dispatchResult(10, 11, null);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("LiveCameraActivity:  onCreate");
        super.onCreate(savedInstanceState);
        // Any package name other than this app's ends the activity before any setup.
        if (!"com.jalvanor.scannerpro".equalsIgnoreCase(getPackageName())) {
            finish();
            return;
        }
        SettingActivity.migrateSettings();

        // When launched again from the launcher while already running, drop this extra instance
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
            getIntent().getAction() != null &&
            getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // Marks the first onResume after creation, so it clears the search field.
        resumeWorkPending = true;
        int writeStorageReadPermissionCheck =
            PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int cameraPermissionCheck = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> permissions = new ArrayList<>();
        // Camera is only added to the request list alongside storage. The request below runs only
        // when storage is missing; the camera is otherwise asked for when a scan starts.
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (writeStorageReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (writeStorageReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                102);
        }
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);

        int cores = CpuUtils.getCoreCount();
        SharedPrefs.setInt(getApplicationContext(), "KEY_CPU_CORES", cores);
        boolean isQualityDefaultSet =
            SharedPrefs.getBoolean(this, "PREF_KEY_SETTING_DEFAULT_SET_QUALITY", false);
        // Runs once per install. Devices with fewer than two cores get quality "1", and the flag
        // stops later launches from overwriting a user's choice.
        if (!isQualityDefaultSet) {
            if (cores < 2) {
                SharedPrefs.setString(this, "pref_quality", "1");
            }

            SharedPrefs.setBoolean(this, "PREF_KEY_SETTING_DEFAULT_SET_QUALITY", true);
        }

        setContentView(R.layout.activity_main_with_drawer);

        dimView = findViewById(R.id.dimView);

        mHandler = new Handler();
        actionBus = new EventDispatcher();

        sortBy = SharedPrefs.getInt(this, "KEY_SORT_BY", 2);

        viewType = SharedPrefs.getInt(this, "KEY_DOCUMENT_VIEW_TYPE", 0);
        emptyFolderContainer = findViewById(R.id.folder_empty_container);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // The adapter gets the dispatcher, so list events and toolbar commands share one bus.
        recyclerAdapter = new DocumentListView(this, recyclerView, actionBus);

        // Puts the saved layout in place by sending the same command onViewToggled uses: 24 for
        // viewType 0, 25 for 1.
        if (viewType == 0) {
            actionBus.dispatchResult(20, 24, null);
        } else {
            actionBus.dispatchResult(20, 25, null);
        }

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        }
        if (toolbar != null) {
            normalToolbarView = toolbar.findViewById(R.id.main_toolbar_normal);
            selectFileToolbarView = toolbar.findViewById(R.id.main_toolbar_select_file);

            titleView = toolbar.findViewById(R.id.toolbar_title);

            // The long-click listener on toolbar buttons shows a toast near the view through
            // onLongClick.
            moreActionButton = toolbar.findViewById(R.id.toolbar_more_action);
            moreActionButton.setOnClickListener(this);
            moreActionButton.setOnLongClickListener(this);

            View selectAllButton = toolbar.findViewById(R.id.toolbar_select_all);
            selectAllButton.setOnClickListener(this);

            selectAllCheckBox = toolbar.findViewById(R.id.toolbar_select_all_checkbox);
            selectAllCheckBox.setOnClickListener(this);

            selectedTitle = toolbar.findViewById(R.id.toolbar_item_selected_title);

            emptySearchResultView = findViewById(R.id.search_empty_result);

            searchView = findViewById(R.id.toolbar_search);
            searchView.setOnLongClickListener(this);
            searchView.setQueryHint(getApplicationContext().getResources().getString(R.string.search));
            // The search service may be null, in which case the searchable configuration is left
            // unset.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.setOnCloseListener(new SearchCloseListener(this));
            searchView.setOnSearchClickListener(new SearchClickListener(this));
            searchView.setOnQueryTextListener(new SearchQueryListener(this));

            // Custom cursor drawable for the search field is only settable via reflection
            try {
                AutoCompleteTextView searchTextView =
                    searchView.findViewById(R.id.search_src_text);
                // If any step here fails, the error is only logged and the two text color calls
                // below are skipped too.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.text_cursor);

                searchTextView.setTextColor(ContextCompat.getColor(this, R.color.menu_normal));
                searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.menu_normal_ic));
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView title = findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setOnClickListener(this);
            }
        }

        addFabMenu = findViewById(R.id.addFABContainer);

        coverView = findViewById(R.id.coverView);

        addFabMenu.setOnMenuButtonClickListener(new MainFabClickListener(this));
        coverView.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);

        if (navigationView != null) {
            Menu m = navigationView.getMenu();
            for (int i = 0; i < m.size(); i++) {
                MenuItem mi = m.getItem(i);
                // Each drawer title is wrapped in a span 1.1 times larger and set in a light
                // sans-serif font. setItemIconTintList(null) keeps the icons' own colors.
                SpannableString s = new SpannableString(mi.getTitle());
                s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new TypefaceSpan("sans-serif-light"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mi.setTitle(s);
            }
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                // Only the first three characters of the version name are shown; for example,
                // "2.4.1" becomes "2.4".
                String appTitle = getString(R.string.app_name) + " v" + version.substring(0, 3);

                View headerView = navigationView.getHeaderView(0);
                if (headerView != null) {
                    TextView tvDrawerTitle = headerView.findViewById(R.id.tvDrawerTitle);
                    if (tvDrawerTitle != null) {
                        tvDrawerTitle.setText(appTitle);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Built once with the sort value loaded above; onSortSelected just shows this dialog.
        sortDialog = new SortByDialog(this, sortBy, this).buildDialog();

        documentSheet = new DocumentActionSheet(this, actionBus, mHandler);

        View selectFile = findViewById(R.id.bottom_sheet_main_select_file);
        if (selectFile != null) {
            selectFileSheet =
                new MainActionController(this, selectFile, actionBus, recyclerAdapter, mHandler);
        }

        ToolbarModeListener toolbarModeHandler = new ToolbarModeListener(this);
        SelectionCountListener selectedItemCountHandler = new SelectionCountListener(this);
        GuideStepListener guideStepHandler = new GuideStepListener(this);
        ProgressDialogListener progressDialogHandler = new ProgressDialogListener(this);
        ToastMessageListener toastMessageHandler = new ToastMessageListener(this);

        actionBus.addListener(toolbarModeHandler);
        actionBus.addListener(selectedItemCountHandler);
        actionBus.addListener(guideStepHandler);
        actionBus.addListener(progressDialogHandler);
        actionBus.addListener(toastMessageHandler);

        // Slot 10 starts at 11. onBackPressed and the home button treat 11 as the state where back
        // leaves the activity and home opens the drawer.
        actionBus.putResult(10, 11);
        deletedDocumentIds = getIntent().getStringArrayListExtra("INTENT_KEY_DELETE_DOCUMENT_ID_LIST");

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_title));

        updateDialog = new ProgressDialog(this);
        updateDialog.setIndeterminate(true);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateDialog.setMessage(getString(R.string.update_app));
        // Two dialogs are prepared but not shown. Neither can be cancelled by back or an outside
        // tap, so they stay up until code dismisses them.
        ScanNode.cleanExpiredTemp();

        analytics = FirebaseAnalytics.getInstance(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings configSettings = builder.build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Fetched remote values may be up to 3600 seconds old; developer mode lowers the cache
        // time to zero.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new RemoteConfigFetchListener(this));

        // The install time is written only once, when no value is stored yet.
        if (SharedPrefs.getLong(getApplicationContext(), "KEY_PREFERENCE_FIRST_TIME_INSTALL", 0L) == 0L) {
            SharedPrefs.setLong(getApplicationContext(), "KEY_PREFERENCE_FIRST_TIME_INSTALL",
                System.currentTimeMillis());
        }
        addFabMenu.setOnClickListener(this);
        tourGuide = new TourGuideController(this);
        tourGuide.showGuide(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs and sheets still showing are dismissed here so their windows do not outlive the
        // activity.
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (documentSheet != null) {
            documentSheet.dismissDialogs();
        }

        if (selectFileSheet != null) {
            selectFileSheet.releaseHandlers();
        }
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        CommonUtils.showToastNearView(this, v);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent;
        // Each branch logs an analytics event before starting its screen or chooser.
        switch (item.getItemId()) {
            case R.id.nav_contact_us:
                CommonUtils.logItemEvent(analytics, "CONTACT_US", "contact us", "CONTENT_TYPE_ACTION",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto: support@examplesoft.example"));
                intent = Intent.createChooser(intent, getString(R.string.contact_us));
                startActivity(intent);
                break;
            case R.id.nav_settings:
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "SETTINGS");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_licenses:
                CommonUtils.logItemEvent(analytics, "LICENSE", "license", "CONTENT_TYPE_ACTION",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                intent = new Intent(this, ActivityLicense.class);
                startActivity(intent);
                break;
            case R.id.nav_policy:
                CommonUtils.logItemEvent(analytics, "POLICY", "privacy policy", "CONTENT_TYPE_ACTION",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://www.examplesoft.example/privacy-policy"));
                startActivity(intent);
                break;
            case R.id.nav_rate:
                CommonUtils.logItemEvent(analytics, "RATE", "rate", "CONTENT_TYPE_ACTION",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                openMarketPage();
                break;
            // Shares the app's store page as plain text through a chooser. If no app can receive
            // it, the failure is only logged.
            case R.id.nav_share:
                CommonUtils.logItemEvent(analytics, "SHARE_THIS_APP", "share app link", "link",
                    FirebaseAnalytics.Event.SELECT_CONTENT);
                final String appPackageName = getPackageName();
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + appPackageName);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // The drawer is closed for every item, including unknown ones, and the selection is always
        // reported as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button follows the same order as onBackPressed, except that in the base state
        // it opens the drawer instead of leaving.
        if (item.getItemId() == android.R.id.home) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            } else {
                if (actionBus.getResult(10) != 11) {
                    actionBus.dispatchResult(10, 11, null);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        stopCameraAnimation();
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On 102 the result arrays may also hold the camera entry, so the loop looks up the
        // storage entry by name. If storage was denied, the activity finishes, because the list
        // cannot load without it.
        if (requestCode == 102) {
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, R.string.external_storage_permission_denied,
                                Toast.LENGTH_LONG).show();
                            finish();
                        }
                        break;
                    }
                }
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                return;
            }
            Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraDelayed();
                return;
            }
            Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        DebugLog.log("Main:  onResume show ads: " + showAds);
        super.onResume();
        // A menu left open when the screen was left is closed on return, which also restarts the
        // button bounce.
        if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
            closeAddMenu();
        }

        startCameraAnimation();
        updateViewMenu();

        if (resumeWorkPending) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        int writeStorageReadPermissionCheck =
            PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without storage permission the list is not loaded. The result of the request from
        // onCreate decides whether the activity stays open.
        if (writeStorageReadPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (checkAndUpdateApp()) {
                onResumeWork();
            }
        }
        int noResume = SharedPrefs.getInt(getApplicationContext(), "KEY_PREFERENCE_NO_RESUME", 0);
        // The resume counter stops at 10. The value read before the increment is used, so the
        // rating check can first pass on the eleventh resume: the counter reads 0 through 9 on
        // resumes 1 to 10 and 10 after that.
        if (noResume < 10) {
            SharedPrefs.setInt(getApplicationContext(), "KEY_PREFERENCE_NO_RESUME", noResume + 1);
        }
        boolean isRated =
            SharedPrefs.getBoolean(getApplicationContext(), "KEY_PREFERENCE_RATE_CLICKED", false);
        long showTime =
            System.currentTimeMillis() - SharedPrefs.getLong(getApplicationContext(),
                "KEY_PREFERENCE_RATE_SHOWED_TIME", 0L);
        // 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, one week, which still fits in an int. If no
        // show time was saved, the stored 0 makes the gap equal to the current time. The dialog
        // then depends only on the rated flag and the resume count.
        if (!isRated && showTime > 1000 * 60 * 60 * 24 * 7 && noResume >= 10) {
            showRateDialog(this);
        }
    }
}
