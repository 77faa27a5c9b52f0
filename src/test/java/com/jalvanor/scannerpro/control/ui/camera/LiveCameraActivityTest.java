/*
 * Drives the live camera screen under Robolectric. Each test builds the activity with intent
 * extras, acts on its views, lifecycle or results, and checks what it hands on, mostly the
 * PagePreviewActivity intent with its action extras and its list of page URIs. setUp grants the
 * camera and storage permissions, mounts external storage, creates ScanStorage.DATA_DIR and writes
 * a JPEG sheet whose path becomes the CameraView.PICTURE_PROPERTY system property. Asynchronous
 * results are awaited with waitFor, which keeps running main-looper work until a condition holds.
 * The gallery test reaches the camera through PageListActivity.
 */
package com.jalvanor.scannerpro.control.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveCameraActivityTest {
    private Application app;
    /**
     * Set anew before each test; the tests reuse this JPEG as the photo that a shutter tap, a
     * camera app or a gallery pick supplies.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any activity is built; the permission test revokes
        // CAMERA itself to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // DATA_DIR must exist because the capture test writes the camera app's photo straight into
        // it with FileOutputStream, which fails on a missing directory.
        new File(ScanStorage.DATA_DIR).mkdirs();
        // a white sheet on a dark desk, as the camera stand-in's picture
        Bitmap bmp = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The sheet is inset 200 pixels on every side, leaving an 800x1200 white area in a dark
        // border, and the whole 1200x1600 frame keeps the 3:4 shape the preview test checks.
        new Canvas(bmp).drawRect(200, 200, 1000, 1400, paint);
        photo = new File(app.getCacheDir(), "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The property is set only after try-with-resources has closed the stream, so the file is
        // complete before any activity can use it.
        System.setProperty(CameraView.PICTURE_PROPERTY, photo.getPath());
    }

    /**
     * Polls for up to 20 seconds of wall time. It checks first, then runs all due main-looper
     * tasks and sleeps 20 ms so work on other threads can post its result. A condition that
     * already holds returns without idling.
     */
    private static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the resource id Robolectric recorded for the view's current drawable, so icon states
     * compare as plain ints.
     */
    private static int iconRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void captureFlashDiscardAndDoneWritePagesAndOpenPreview() throws Exception {
        Intent start = new Intent(app, LiveCameraActivity.class);
        // Action 1, source 1 and a document id; the preview intent at the end must carry all three
        // back.
        start.putExtra("KEY_ACTION", 1);
        start.putExtra("KEY_ACTION_NEW_FROM", 1);
        start.putExtra("KEY_DOCUMENT_ID", "doc1");
        LiveCameraActivity a = Robolectric.buildActivity(LiveCameraActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View shutter = a.findViewById(R.id.btLiveCamera);
        // Each shot is a raw down/up touch pair at (10, 10) rather than performClick, so the
        // shutter's touch handling runs. The loop waits for the counter to read 1, then 2, before
        // the next tap, so captures never overlap.
        for (int i = 1; i <= 2; i++) {
            long t = SystemClock.uptimeMillis();
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            String want = String.valueOf(i);
            waitFor(() -> want.equals(((TextView) a.findViewById(R.id.tvPreviewCount)).getText().toString()));
        }
        assertEquals(2, a.getPages().size());

        // Three clicks must pass through three different icons and land on the first again. A
        // two-state flash would show next again after the third click and fail the last assertion.
        ImageView flashIcon = a.findViewById(R.id.ivFlashIcon);
        int off = iconRes(flashIcon);
        a.findViewById(R.id.lnFlashButton).performClick();
        int next = iconRes(flashIcon);
        a.findViewById(R.id.lnFlashButton).performClick();
        assertNotEquals(off, next);
        assertNotEquals(next, iconRes(flashIcon));
        a.findViewById(R.id.lnFlashButton).performClick();
        assertEquals(off, iconRes(flashIcon));

        // Back with captured pages asks before leaving. Dismissing the dialog keeps the activity
        // and its pages for the done step.
        a.onBackPressed();
        Dialog discard = ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        assertEquals(a.getString(R.string.discard_all_captured_photos),
                ((TextView) discard.findViewById(R.id.message)).getText().toString());
        discard.dismiss();

        // Done finishes off the main thread, so the test waits until an activity start is queued
        // and only then takes it.
        a.findViewById(R.id.lnDonePreview).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("doc1", preview.getStringExtra("KEY_DOCUMENT_ID"));
        assertEquals(1, preview.getIntExtra("KEY_ACTION", 0));
        assertEquals(1, preview.getIntExtra("KEY_ACTION_NEW_FROM", 0));
        assertTrue(preview.getBooleanExtra("KEY_FROM_CAMERA", false));
        ArrayList<Uri> uris = preview.getParcelableArrayListExtra("EXTRA_PAGE_URI_LIST");
        assertEquals(2, uris.size());
        // Each written page must have the configured page height and a 3:4 width, allowing 1 pixel
        // of rounding; with a height of 1600, for example, the width must be 1199 to 1201.
        int height = EasyScannerApplication.getPageSize().getHeight();
        for (Uri uri : uris) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(), o);
            assertEquals(height, o.outHeight);
            assertEquals(height * 3 / 4, o.outWidth, 1);
        }
        // Handing the pages on also finishes the camera activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCancelledCameraPermissionRequestIsNoCrash() {
        // With CAMERA denied, setup makes the activity ask for it, and the request is fetched so
        // the test can answer it by hand.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LiveCameraActivity a = Robolectric.buildActivity(LiveCameraActivity.class, new Intent(app, LiveCameraActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // an interrupted request comes back with empty arrays
        a.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // An empty answer must neither crash nor finish the activity.
        assertTrue(!a.isFinishing());
    }

    @Test
    public void tooltipsTakeTurnsAndSwitchOpensPhoneCamera() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the phone camera intent resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "Cam";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        Intent start = new Intent(app, LiveCameraActivity.class);
        // Action 2, unlike the capture test, is what the preview intent must carry at the end.
        start.putExtra("KEY_ACTION", 2);
        start.putExtra("KEY_ACTION_NEW_FROM", 1);

        // first opening counts the voice tip, the second shows the switch tooltip
        Robolectric.buildActivity(LiveCameraActivity.class, start).setup().pause().stop().destroy();
        // A full lifecycle through destroy, then a second of looper time, must leave no popup;
        // only the second opening shows the switch tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getLatestPopupWindow());
        LiveCameraActivity a = Robolectric.buildActivity(LiveCameraActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(a.getString(R.string.switch_to_phone_camera), ((TextView) tip.getContentView()).getText().toString());

        // Switching asks how to take photos. Ticking always-native and confirming stores the
        // choice, which SettingActivity reads back, and starts the phone camera for a result.
        a.findViewById(R.id.lnSwitchCamera).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lnAlwaysNative).performClick();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(SettingActivity.isNativeCameraEnabled());

        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's FileProvider authority. Its last path segment names a file
        // inside DATA_DIR, and the test writes the sheet there as the camera app would.
        assertEquals("com.jalvanor.scannerpro.provider", out.getAuthority());
        // the camera app writes its photo into the file behind the URI
        try (FileOutputStream os = new FileOutputStream(new File(ScanStorage.DATA_DIR, out.getLastPathSegment()))) {
            os.write(java.nio.file.Files.readAllBytes(photo.toPath()));
        }
        // An OK result with no data passes the same output URI on as the first page.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("KEY_ACTION", 0));
        ArrayList<Uri> uris = preview.getParcelableArrayListExtra("EXTRA_PAGE_URI_LIST");
        assertEquals(out, uris.get(0));
        try (InputStream in = app.getContentResolver().openInputStream(out)) {
            // 1200 is the sheet's full width, so the file behind the URI holds the whole photo as
            // written.
            assertEquals(1200, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void galleryImportFromDocumentKeepsIt() throws Exception {
        // Storage is initialised here because the test adds a child to the root before any
        // activity runs.
        ScanStorage.init(app);
        ScanNode doc = ScanStorage.getInstance().getRoot().addChild(2, null, null, null);
        Intent open = new Intent(app, PageListActivity.class).putExtra("INTENT_KEY_DOCUMENT_ID", doc.getFileName());
        PageListActivity list = Robolectric.buildActivity(PageListActivity.class, open).setup().get();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        // A result with request code 991 and a KEY_EXTRA_URIS list makes the page list start
        // LiveCameraActivity, as the next assertion checks.
        list.onActivityResult(991, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("KEY_EXTRA_URIS", picked));
        Intent camera = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveCameraActivity.class.getName(), camera.getComponent().getClassName());

        // Only create() runs, so the hand-on to the preview already happens during creation and
        // the camera finishes at once. The preview gets the document id, action 1, source 2 and
        // the picked URIs in order.
        LiveCameraActivity a = Robolectric.buildActivity(LiveCameraActivity.class, camera).create().get();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(doc.getFileName(), preview.getStringExtra("KEY_DOCUMENT_ID"));
        assertEquals(1, preview.getIntExtra("KEY_ACTION", 0));
        assertEquals(2, preview.getIntExtra("KEY_ACTION_NEW_FROM", 0));
        assertEquals(picked, preview.getParcelableArrayListExtra("EXTRA_PAGE_URI_LIST"));
        assertTrue(a.isFinishing());
    }
}
