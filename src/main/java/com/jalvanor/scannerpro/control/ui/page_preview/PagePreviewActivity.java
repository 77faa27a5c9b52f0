/*
 * Full-screen, swipeable viewer for the pages of one scanned document, opened with a document id
 * and a start-page id. onCreate finds the document, sorts a copy of its pages by the saved
 * page-list sort order, and feeds that list to a state pager adapter; showPage keeps the arrows,
 * counter and title in step with the pager. Bottom-bar and popup actions work on the page under
 * the pager through currentPage. Dialogs and tasks report back through an EventDispatcher, where
 * each registered listener answers one request code (50, 60, 80, 90) and reaches into this
 * activity's package-private fields.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.common.DeleteConfirmDialog;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.common.OcrDialog;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;
import com.jalvanor.scannerpro.control.ui.common.OnItemSelectedListener;
import com.jalvanor.scannerpro.control.ui.common.RenameDialog;
import com.jalvanor.scannerpro.control.ui.common.SaveAsDialog;
import com.jalvanor.scannerpro.control.ui.common.ShareDialog;
import com.jalvanor.scannerpro.control.ui.common.ZoomPageTransformer;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;
import com.jalvanor.scannerpro.model.NodeComparators;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PagePreviewActivity extends AppCompatActivity implements PreviewBarListener.Callback, PagePopupMenu.Callback, OnConfirmListener {

    /**
     * Sorted copy of the document's children; its indices are the pager positions, shared by the
     * adapter, showPage and currentPage.
     */
    ArrayList<ScanNode> pages;

    ScanNode document;

    /**
     * Declared as PagerAdapter, but DeletePageListener casts it back to PagePreviewAdapter to
     * remove pages.
     */
    PagerAdapter adapter;

    ViewPager pager;

    View toolbar;

    TextView titleView;

    View pageNumberContainer;

    TextView pageNumberView;

    EventDispatcher actionBus;

    ProgressDialog progressDialog;

    Handler handler;

    /**
     * Flipped by ToggleBarsListener on each page tap; false means toolbar and counter are on
     * screen.
     */
    boolean barsHidden = false;

    private View rootView;
    private View coverView;
    private RenameDialog renameHelper;
    private DeleteConfirmDialog confirmDialog;
    private SaveAsDialog saveAsDialog;
    private ShareDialog shareHelper;
    private FirebaseAnalytics analytics;
    View nextArrow;
    View previousArrow;
    private OcrDialog ocrHelper;
    /**
     * Sort code from preferences, default 3; showPage counts pages upward for 3 and downward for
     * any other value.
     */
    int sortBy;
    /**
     * Stays 0 when the start-page id matches no page.
     */
    int startIndex;
    OnItemSelectedListener scrollListener;

    /**
     * Works only while the pager position is a valid index into pages.
     */
    final ScanNode currentPage() {
        return pages.get(pager.getCurrentItem());
    }

    /**
     * Each listener handles one request code: return to main 50, progress 60, toast 80, delete 90.
     */
    void registerActionListeners() {
        DeletePageListener deleteListener = new DeletePageListener(this);
        ReturnToMainListener returnListener = new ReturnToMainListener(this);
        ProgressActionListener progressListener = new ProgressActionListener(this);
        ToastActionListener toastListener = new ToastActionListener(this);
        actionBus.addListener(returnListener);
        actionBus.addListener(progressListener);
        actionBus.addListener(toastListener);
        actionBus.addListener(deleteListener);
    }

    public void hideCoverView() {
        if (this.coverView != null) {
            this.coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss() {
        hideCoverView();
    }

    /**
     * Clamps the position into the list, sets the arrows, then fills the counter and title. With 5
     * pages, position 0 hides only the previous arrow, position 4 hides only the next arrow, and a
     * single page hides both.
     */
    void showPage(int page) {
        if (page < 0) {
            page = 0;
        }
        if (page >= pages.size()) {
            page = pages.size() - 1;
        }
        if (pages.size() > 1) {
            if (page == 0) {
                previousArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            } else if (page == pages.size() - 1) {
                previousArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                previousArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }
        } else {
            previousArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        }
        int pageNumber;
        // Sort 3 counts from the start: position 1 of 5 shows 2 of 5.
        if (sortBy == 3) {
            pageNumber = page + 1;
            if (pageNumber > pages.size()) {
                pageNumber = pages.size();
            }
            pageNumberView.setText(getString(R.string.page_num, new Object[]{String.valueOf(pageNumber), String.valueOf(pages.size())}));
        } else {
            // Any other sort counts from the end: position 1 of 5 shows 4 of 5; the clamps below
            // keep the number within 1 to size.
            pageNumber = pages.size() - page;
            if (pageNumber > pages.size()) {
                pageNumber = pages.size();
            }
            if (pageNumber <= 0) {
                pageNumber = 1;
            }
            pageNumberView.setText(getString(R.string.page_num, new Object[]{String.valueOf(pageNumber), String.valueOf(pages.size())}));
        }
        if (titleView != null) {
            titleView.setText(pages.get(page).getLabel());
        }
    }

    @Override
    public void onConfirm(int requestId, int resultId, int actionId, String value) {
        switch (requestId) {
            case 0:
                DebugLog.log("Action delete");
                ArrayList<String> deleteList = new ArrayList();
                // Builds a one-item list with the current page's file name, which
                // DeletePageListener picks up through request 90, result 91.
                deleteList.add(currentPage().getFileName());
                Bundle data = new Bundle();
                data.putStringArrayList("ACTION_PAGE_PREVIEW_ITEM_ID_LIST_KEY", deleteList);
                actionBus.dispatchResult(90, 91, data);
                return;
            case 1:
                try {
                    ScanNode mFile = currentPage();
                    // Renaming can throw IOException, which ends in a toast instead of the result
                    // dispatch and title update.
                    mFile.setName(value);
                    Bundle data2 = new Bundle();
                    data2.putString("ACTION_PAGE_PREVIEW_ITEM_ID_LIST_KEY", value);
                    // Result 92 carries the new name under the same key that the delete list uses.
                    actionBus.dispatchResult(90, 92, data2);
                    if (titleView != null) {
                        titleView.setText(mFile.getLabel());
                        return;
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onPrint() {
        Bundle data = new Bundle();
        data.putString("item_id", "BS_PAGE_PRINT");
        data.putString("content_type", "CONTENT_TYPE_ACTION");
        analytics.logEvent("select_content", data);
        // Only runtime exceptions are caught here; they become a toast.
        try {
            ScanNode mFile = currentPage();
            mFile.shareNode(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDelete() {
        Bundle data = new Bundle();
        data.putString("item_id", "BS_PAGE_DELETE");
        data.putString("content_type", "CONTENT_TYPE_ACTION");
        analytics.logEvent("select_content", data);
        // The user's answer returns through onConfirm.
        confirmDialog.showDialog(1);
    }

    @Override
    public void onUpload() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_PAGE_UPLOAD");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        try {
            // Any export failure ends in a toast, and the upload screen is not opened.
            String exportedFile = currentPage().exportToTemp(65);
            Intent uploadIntent = new Intent(this, UploadToCloudActivity.class);
            ArrayList<String> fileList = new ArrayList();
            fileList.add(exportedFile);
            // The upload screen receives a one-item path list under key_file_path.
            uploadIntent.putStringArrayListExtra("key_file_path", fileList);
            startActivity(uploadIntent);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onShare() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_PAGE_SHARE");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        ArrayList fileList = new ArrayList();
        fileList.add(currentPage());
        shareHelper.showShareDialog(fileList);
    }

    @SuppressLint({"StaticFieldLeak"})
    @Override
    public void onPdfPreview() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_DOC_PREVIEW");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Export and opening run in PdfOpenTask, off the UI thread.
        new PdfOpenTask(this).execute();
    }

    @Override
    public void onSave() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_PAGE_SAVE_AS_DIALOG");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        ArrayList<ScanNode> fileList = new ArrayList();
        fileList.add(currentPage());
        // Creates a fresh dialog on each save, replacing the one built in onCreate.
        saveAsDialog = new SaveAsDialog(this, handler, actionBus);
        saveAsDialog.showForItems(fileList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The save-as folder picker (111) reports its path through event 70/71, as on the page list.
        if (requestCode == 111) {
            Bundle bundle = new Bundle();
            // A cancelled pick sends an empty path rather than no event.
            bundle.putString("ACTION_ON_ACTIVITY_RESULT_FILE_PICKER_FILE_PATH_KEY", resultCode == RESULT_OK ? data.getData().getPath() : "");
            this.actionBus.dispatchResult(70, 71, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRename() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "BS_PAGE_RENAME");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        renameHelper.showWithText(currentPage().getDisplayName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage write permission, or without a launch intent, the screen closes before
        // any layout is set.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_page_preview);
        rootView = findViewById(R.id.rootView);
        coverView = findViewById(R.id.coverView);
        analytics = FirebaseAnalytics.getInstance(this);
        toolbar = findViewById(R.id.main_appbar_toolbar);
        titleView =  findViewById(R.id.toolbar_title);
        pageNumberContainer = findViewById(R.id.pageNumberContainer);
        String parentId = intent.getStringExtra("INTENT_KEY_DOCUMENT_ID");
        String startPageId = intent.getStringExtra("INTENT_KEY_START_PAGE_ID");
        // The document id and start-page id come from the intent extras read above.
        document = ScanStorage.getInstance().getRoot().findChild(parentId);

        ScanNode startPage = document.findChild(startPageId);
        // Falls back to the document's label when the start page is not found.
        if (startPage != null) {
            titleView.setText(startPage.getLabel());
        } else {
            titleView.setText(document.getLabel());
        }
        scrollListener = new ToggleBarsListener(this);

        sortBy = SharedPrefs.getInt(this, "KEY_PAGE_LIST_SORT_BY", 3);
        // Sorted with the same preference key and comparator as the page list, so swipe order
        // matches that list.
        pages = new ArrayList(document.getChildren());
        Collections.sort(pages, NodeComparators.comparatorFor(sortBy));
        for (int i = 0; i < pages.size(); i++) {
            // Exact, case-sensitive match on file name picks the pager start position.
            if (pages.get(i).getFileName().equals(startPageId)) {
                startIndex = i;
                break;
            }
        }
        // The adapter reads the activity's pages field directly.
        adapter = new PagePreviewAdapter(getSupportFragmentManager(), pages);
        pager =  findViewById(R.id.pager);
        if (pager != null) {
            pager.setAdapter(adapter);
            pager.setPageTransformer(true, new ZoomPageTransformer());
            pager.setCurrentItem(startIndex);
        }
        pager.addOnPageChangeListener(new PageChangeListener(this));

        // In right-to-left layouts the right-side arrow means previous, so the two views swap
        // roles.
        if (isRtl()) {
            previousArrow = findViewById(R.id.imgRight);
            nextArrow = findViewById(R.id.imgLeft);

        } else {
            previousArrow = findViewById(R.id.imgLeft);
            nextArrow = findViewById(R.id.imgRight);
        }
        pageNumberView = findViewById(R.id.tvPageNumber);
        // Runs after the arrows and counter view are looked up, because showPage writes to them.
        showPage(startIndex);

        View toolbarBack = findViewById(R.id.toolbar_back);
        if (toolbarBack != null) {
            toolbarBack.setOnClickListener(new BackClickListener(this));
        }
        handler = new Handler();
        // Created after showPage and before the dialogs, which all take this dispatcher and
        // handler.
        actionBus = new EventDispatcher();
        registerActionListeners();
        this.renameHelper = new RenameDialog(this, this);
        this.confirmDialog = new DeleteConfirmDialog(this, this, getString(R.string.this_page_cannot_be_recovered_after_deleting));
        this.saveAsDialog = new SaveAsDialog(this, this.handler, this.actionBus);
        this.shareHelper = new ShareDialog(this, this.handler, this.actionBus);
        this.ocrHelper = new OcrDialog(this, handler, actionBus);
        // Non-cancellable spinner that ProgressActionListener shows on result 61 and hides on any
        // other request-60 result.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_title));
        // Binds the bottom bar to this activity as its callback; no reference is kept.
        new PreviewBarListener(this, findViewById(R.id.bottomMenu), this);
    }



    private boolean isRtl() {
        boolean mIsRtl = false;
        try {
            // Any exception is treated as left-to-right.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mIsRtl = true;
            }
            return mIsRtl;
        } catch (Exception error) {
            // fall back to left-to-right
            return mIsRtl;
        }
    }

    @Override
    public void onMenuMore(View moreButton) {
        // Opens the page popup anchored to the more button, with this activity as its callback.
        new PagePopupMenu(this, this, moreButton).show();
    }

    @Override
    public void onOcr() {
        CommonUtils.logItemEvent(analytics, "BS_PAGE_OCR", null, "CONTENT_TYPE_ACTION", FirebaseAnalytics.Event.SELECT_CONTENT);
        // The offline block applies only while the first-time flag is still true; the flag
        // defaults to true when it was never stored.
        if (isFirstTimeOcr() && !isOnline()) {
            showNoInternetDialog();
        } else {
            ocrHelper.show(currentPage());
        }
    }

    private boolean isFirstTimeOcr() {
        return SharedPrefs.getBoolean(EasyScannerApplication.getAppContext(), "KEY_PREF_FIRST_TIME_OCR", true);
    }

    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing, there is no active network, or it is not connected.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setMessage(R.string.please_turn_on_internet_for_first_time_use_and_try_again).setPositiveButton(R.string.ok, new DismissClickListener(this));
        builder.create().show();
    }

    /**
     * Builds one fragment per entry of the activity's pages list; removePage keeps that list and
     * the pager in step.
     */
    class PagePreviewAdapter extends FragmentStatePagerAdapter {
        PagePreviewAdapter(FragmentManager fm, ArrayList<ScanNode> list) {
            super(fm);
        }

        public void removePage(String fileName) {
            // Removes the first case-insensitive file-name match. showPage(pos) then shows the
            // page that moved into that position, or clamps to the new last page: removing index 3
            // of 4 shows index 2.
            int pos = -1;
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getFileName().equalsIgnoreCase(fileName)) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                pages.remove(pos);
                notifyDataSetChanged();
                showPage(pos);
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int i) {
            PagePreviewFragment fragment = new PagePreviewFragment();
            // Each fragment gets the page image path and the shared tap listener that toggles the
            // bars.
            fragment.configure(pages.get(i).getImageFile().getAbsolutePath(), scrollListener);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes the state adapter rebuild its fragments after
            // notifyDataSetChanged, so a removed page does not stay on screen.
            return POSITION_NONE;
        }
    }
}
