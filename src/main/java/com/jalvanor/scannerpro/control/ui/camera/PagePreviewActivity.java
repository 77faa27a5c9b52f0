/*
 * PreparePagesTask reads and cuts the photos on the application's background handler and fills the
 * pages list. It then posts showPages to the UI thread, which shows the filter screen. savePages
 * creates the document and page nodes first, so that their file names can go to both FilterService
 * and PageListActivity. The saved flag set there decides in onDestroy whether photos from the
 * camera are deleted. A local ACTION_DOCUMENT_NULL broadcast, registered for the whole life of the
 * activity, shows the same message savePages shows when the target document is missing.
 */
package com.jalvanor.scannerpro.control.ui.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.image.BitmapSaver;
import com.jalvanor.scannerpro.control.ui.filter.FilterFragment;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.jalvanor.scannerpro.sdk.filter.BitmapRecycler;
import com.jalvanor.scannerpro.sdk.filter.FilterService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;
import app.scanner.util.DebugLog;

import org.opencv.core.Mat;

/**
 * The review screen every scan ends in: the photos of EXTRA_PAGE_URI_LIST become pages cut along
 * the sheet the detector finds, the filter screen edits them, and saving hands them to
 * FilterService for a new document (KEY_ACTION 2) or the document KEY_DOCUMENT_ID (KEY_ACTION 1).
 */
public class PagePreviewActivity extends AppCompatActivity {
    /**
     * Filled on the background thread before showPages is posted; the UI reads it only after that
     * post runs.
     */
    private final ArrayList<ScanPage> pages = new ArrayList<>();
    private final BroadcastReceiver documentNullReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDocumentNull();
        }
    };
    /**
     * Set only by a successful savePages. While it is false, onDestroy deletes the camera photos.
     */
    private boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_preview);
        // Registering before the early finish below means the unregister in onDestroy always has a
        // matching registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(documentNullReceiver, new IntentFilter("ACTION_DOCUMENT_NULL"));
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("EXTRA_PAGE_URI_LIST");
        // With no photos there is nothing to review, so the screen closes at once.
        if (uris == null || uris.isEmpty()) {
            finish();
            return;
        }
        // Decoding and OpenCV cutting are slow, so they run off the UI thread.
        EasyScannerApplication.getBackgroundHandler().post(new PreparePagesTask(this, uris));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(documentNullReceiver);
        // Photos the app's camera took and that were not saved are dropped with the scan.
        if (!saved && getIntent().getBooleanExtra("KEY_FROM_CAMERA", false)) {
            ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("EXTRA_PAGE_URI_LIST");
            // A missing extra becomes an empty list, so the loop runs zero times.
            for (Uri uri : uris != null ? uris : new ArrayList<Uri>()) {
                // Only file uris map to a path File can delete; other schemes are left as they
                // are.
                if ("file".equals(uri.getScheme())) {
                    new File(uri.getPath()).delete();
                }
            }
        }
        super.onDestroy();
    }

    public ArrayList<ScanPage> getPages() {
        return pages;
    }

    /**
     * Makes the pages' document nodes, hands the pages to FilterService, which renders them into
     * the nodes, and opens the document's page list.
     */
    public void savePages() {
        // Without the extra, the action is 2, which means a new document.
        int action = getIntent().getIntExtra("KEY_ACTION", 2);
        ScanNode root = ScanStorage.getInstance().getRoot();
        ArrayList<String> pageIds = new ArrayList<>();
        ScanNode document;
        try {
            // Action 1 looks up the existing document by id; any other value adds a new kind-2
            // child under the root. For example, action 1 with an id that is not under the root
            // gives null, so the message is shown and nothing is saved.
            document = action == 1 ? root.findChild(getIntent().getStringExtra("KEY_DOCUMENT_ID"))
                    : root.addChild(2, null, null, null);
            if (document == null) {
                onDocumentNull();
                return;
            }
            // One kind-3 page node is made per page, in the order of pages.
            for (int i = 0; i < pages.size(); i++) {
                pageIds.add(document.addChild(3, null, null, null).getFileName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_pages_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The page objects go through the application object, while only the ids travel as extras.
        EasyScannerApplication.setCameraPhotos(pages);
        Intent service = new Intent(this, FilterService.class);
        service.putExtra("DOC_ID", document.getFileName());
        service.putStringArrayListExtra("PAGE_ID_LIST", pageIds);
        service.putExtra("KEY_ACTION", action);
        // Defaults to 1 when the incoming intent has no such extra.
        service.putExtra("KEY_ACTION_NEW_FROM", getIntent().getIntExtra("KEY_ACTION_NEW_FROM", 1));
        startService(service);
        Intent list = new Intent(this, PageListActivity.class);
        list.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
        list.putStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST", pageIds);
        startActivity(list);
        // Set before finish so that onDestroy keeps the camera photos.
        saved = true;
        finish();
    }

    /**
     * The document the scan was meant for is gone.
     */
    void onDocumentNull() {
        Toast.makeText(this, R.string.document_not_found, Toast.LENGTH_LONG).show();
    }

    void showPages() {
        // If every photo was unreadable, there is nothing to show and the screen closes.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        findViewById(R.id.loadingView).setVisibility(android.view.View.GONE);
        // The post can land after the state was saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new FilterFragment()).commitAllowingStateLoss();
    }

    /**
     * Copies each photo into a page, finds the sheet's corners and writes the cut page, which is
     * also its first thumbnail.
     */
    static class PreparePagesTask implements Runnable {
        final PagePreviewActivity activity;
        final ArrayList<Uri> uris;

        PreparePagesTask(PagePreviewActivity activity, ArrayList<Uri> uris) {
            this.activity = activity;
            this.uris = uris;
        }

        @Override
        public void run() {
            for (Uri uri : uris) {
                Bitmap photo;
                // An IOException or a SecurityException, as from a uri whose read grant is gone,
                // skips only that photo.
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    photo = null;
                }
                if (photo == null) {
                    DebugLog.log("Cannot read page: " + uri);
                    continue;
                }
                ScanPage page = new ScanPage(activity);
                // The uncut photo goes to the cropped uri, which renderPage and getSize read
                // later. It has to be written before the photo is recycled.
                BitmapSaver.saveBitmap(photo, page.getCroppedUri());
                Mat mat = BitmapUtils.bitmapToMat(photo);
                // From here the mat holds the pixels, so the bitmap can be freed.
                BitmapRecycler.recycle(photo);
                // Rotation is still 0 here, so the corners are in the photo's own pixel size, the
                // same size getSize reports.
                page.setPoints(PaperDetector.detectCorners(mat));
                // The cut is stretched to the full photo's size, so the page keeps the photo's
                // dimensions.
                Mat cut = PaperDetector.perspectiveTransform(mat, page.getPoints(), mat.size());
                mat.release();
                Bitmap original = BitmapUtils.matToBitmap(cut);
                cut.release();
                BitmapSaver.saveBitmap(original, page.getOriginalUri());
                // The thumbnail starts as the same unfiltered cut page.
                BitmapSaver.saveBitmap(original, page.getThumbUri());
                BitmapRecycler.recycle(original);
                activity.pages.add(page);
            }
            // showPages touches views, so it is posted to the UI thread after every photo is done.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showPages();
                }
            });
        }
    }
}
