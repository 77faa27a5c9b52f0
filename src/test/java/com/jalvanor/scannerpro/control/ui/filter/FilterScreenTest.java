/*
 * Drives the screen shown after a scan under Robolectric, starting the page preview activity with
 * two generated JPEG photos as the camera starts it and waiting until its filter fragment is
 * attached. setUp empties document storage, writes the photos and then lets queued work finish;
 * each test then works through views, synthetic touches and dialogs, and reads back page state,
 * shown bitmaps and saved files. settle has to follow any action that hands work to the background
 * handler or to Glide, because the assertions read results only once those queues have drained.
 * The helpers render windows to PNG files under target, send single-pointer touches and press the
 * positive button of the newest dialog.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview.PageCropView;
import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.model.DocItem;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType;
import com.jalvanor.scannerpro.sdk.filter.FilterService;
import com.jalvanor.scannerpro.sdk.filter.seekbar.FilterSeekbar;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.scanner.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The screen after a scan, started as the camera starts it: two photos of a sheet on a desk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterScreenTest {
    private Context context;
    private PagePreviewActivity activity;
    /**
     * Set by setUp from the activity's fragment container; each test reaches the pages, pager and
     * page counter through it.
     */
    private FilterFragment screen;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The parent of the data directory and a mounted external storage state are put in place
        // before ScanStorage.init runs.
        new File(ScanStorage.DATA_DIR).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanStorage.init(context);
        // Every entry under the storage root is deleted, so documents saved by an earlier test
        // cannot change counts or ids here.
        for (File f : ScanStorage.getInstance().getRoot().getFile().listFiles()) {
            DocItem.deleteRecursively(f);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // The two photos differ only in desk colour, so the screen opens on two pages and shows "1
        // / 2".
        uris.add(photo(Color.rgb(120, 80, 40), "page1.jpg"));
        uris.add(photo(Color.rgb(40, 90, 60), "page2.jpg"));
        // The extras carry the page URIs and mark the start as coming from the camera, in the form
        // the activity reads at launch.
        Intent intent = new Intent(context, PagePreviewActivity.class)
                .putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", uris)
                .putExtra("KEY_FROM_CAMERA", true);
        activity = Robolectric.buildActivity(PagePreviewActivity.class, intent).setup().get();
        // The fragment can appear only after queued work has run, so the container is checked
        // after each settle, up to 100 rounds; assertNotNull fails the setup if it never shows up.
        for (int i = 0; i < 100 && screen == null; i++) {
            settle();
            screen = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
        assertNotNull(screen);
        // One more round lets the fragment finish loading and showing its first page before any
        // test reads it.
        settle();
    }

    /** A sheet with dark text lines lying a little askew on a coloured desk, as the camera shoots it. */
    private Uri photo(int desk, String name) throws Exception {
        // The 600x800 frame holds a skewed sheet with corners (110,90), (500,110), (480,720) and
        // (90,700), so corner detection has a quad to find that differs from the frame's own
        // corners.
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(desk);
        Path sheet = new Path();
        sheet.moveTo(110, 90);
        sheet.lineTo(500, 110);
        sheet.lineTo(480, 720);
        sheet.lineTo(90, 700);
        sheet.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(235, 235, 225));
        canvas.drawPath(sheet, paint);
        paint.setColor(Color.rgb(30, 30, 30));
        // Nine bars, at y = 200, 250 and so on up to 600, each 12 pixels high and 250 wide; the
        // crop test counts them in the cut image.
        for (int y = 200; y < 620; y += 50) canvas.drawRect(170, y, 420, y + 12, paint);
        // The photo goes under the app's external pictures directory and is handed over as a file
        // URI.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets the background handler, Glide and the main thread finish what they were given. */
    private void settle() throws Exception {
        // Each of four rounds posts a marker to the background handler and idles the main looper
        // every 10 ms until the marker has run, so main-thread work the background posts and
        // background work that waits on the main thread can both move on. The 50 ms sleep and last
        // idle give other threads such as Glide's time to post their results; four rounds cover
        // chains where one stage hands work to the next.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            EasyScannerApplication.getBackgroundHandler().post(done::countDown);
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Bitmap shownPage() {
        // The bitmap is read from the current page view's image; the cast expects Glide to have
        // set a BitmapDrawable.
        ImageView view = screen.getCurrentFilterView().getView().findViewById(R.id.imgView);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Draws a window as the screen would, to target/NAME.png, so views that measure while drawing are ready. */
    private static void draw(View window, String name) throws Exception {
        // as in StartApp: the drawing clock at now, so Glide's cross-fade is drawn at its end
        java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        // The window's attach info holds the drawing time used by animations; setting it one
        // second past now makes time-based drawables such as Glide's cross-fade render in their
        // end state.
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(window);
        java.lang.reflect.Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis() + 1000);
        // The whole window is rendered at its laid-out size and written as a lossless PNG to
        // target/NAME.png, relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        // One-pointer event with meta state 0; the events of one gesture share downTime, and
        // recycle returns the event to the pool once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void confirm() {
        // Clicks the positive button of the most recently shown dialog, then idles the main looper
        // so work posted by the click runs before the caller goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPageOneOfTwoAndSwipesToTheSecond() {
        assertEquals("1 / 2", screen.pageNumText.getText().toString());
        View outside = screen.outsideLayout;
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to x 60 within 60 ms, 240 pixels in all, on the area around
        // the pages; the pager is expected to move to the second item.
        touch(outside, MotionEvent.ACTION_DOWN, 300, 300, t, t);
        touch(outside, MotionEvent.ACTION_MOVE, 200, 300, t, t + 30);
        touch(outside, MotionEvent.ACTION_UP, 60, 300, t, t + 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals("2 / 2", screen.pageNumText.getText().toString());
    }

    @Test
    public void cropDialogShowsTheDetectedCornersAndWarpsToTheDraggedQuad() throws Exception {
        ScanPage page = screen.getCurrentPage();
        // the detector found the sheet, not the photo's frame
        assertEquals(110, page.getPoints().get(0).x, 10);
        assertEquals(90, page.getPoints().get(0).y, 10);
        activity.findViewById(R.id.btCrop).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        draw(dialog.getWindow().getDecorView(), "filter-crop");
        PageCropView cropView = dialog.findViewById(R.id.pageCropView);
        Point topLeft = cropView.getPoints().get(0);
        Point bottomRight = cropView.getPoints().get(2);
        // drag the top-left corner half-way to the bottom-right one, then apply
        long t = SystemClock.uptimeMillis();
        // Midpoint of the top-left and bottom-right handles in the crop view's own coordinates.
        float x = (float) ((topLeft.x + bottomRight.x) / 2), y = (float) ((topLeft.y + bottomRight.y) / 2);
        touch(cropView, MotionEvent.ACTION_DOWN, (float) topLeft.x, (float) topLeft.y, t, t);
        touch(cropView, MotionEvent.ACTION_MOVE, x, y, t, t + 50);
        touch(cropView, MotionEvent.ACTION_UP, x, y, t, t + 60);
        dialog.findViewById(R.id.doneButton).performClick();
        settle();
        // The new top-left corner lands near (300,400) in photo pixels: the detected corners
        // (110,90) and (480,720) average to (295,405), inside the 15-pixel tolerance.
        assertEquals(300, page.getPoints().get(0).x, 15);
        assertEquals(400, page.getPoints().get(0).y, 15);
        // the page is the lower right quarter of the sheet: 4 or 5 of its 9 text lines
        Bitmap cut = BitmapFactory.decodeFile(page.getOriginalUri().getPath());
        // A text line is counted at each step from a pixel with red at or above 100 to one below
        // it, going down the column at one fifth of the width. The quarter from about y 405 to 720
        // holds the bars at 450, 500, 550 and 600 and perhaps the edge of the one at 400, so 3 to
        // 5 are accepted.
        int lines = 0;
        for (int py = 1; py < cut.getHeight(); py++) {
            if (Color.red(cut.getPixel(cut.getWidth() / 5, py)) < 100 && Color.red(cut.getPixel(cut.getWidth() / 5, py - 1)) >= 100) {
                lines++;
            }
        }
        assertTrue("lines " + lines, lines >= 3 && lines <= 5);

        activity.findViewById(R.id.btCrop).performClick();
        settle();
        dialog = ShadowDialog.getLatestDialog();
        cropView = dialog.findViewById(R.id.pageCropView);
        // One press of the rotate button is expected to set the page's rotation to 90 degrees.
        dialog.findViewById(R.id.rotateButton).performClick();
        settle();
        assertEquals(90, page.getRotation());
        dialog.findViewById(R.id.collapseButton).performClick();
        dialog.findViewById(R.id.doneButton).performClick();
        settle();
        // the full page, turned: a portrait photo becomes a landscape page
        assertEquals(0, page.getPoints().get(0).x, 1);
        cut = BitmapFactory.decodeFile(page.getOriginalUri().getPath());
        assertTrue(cut.getWidth() > cut.getHeight());
    }

    @Test
    public void filtersChangeThePreviewAndApplyToAllPages() throws Exception {
        RecyclerView list = activity.findViewById(R.id.filterList);
        draw(activity.getWindow().getDecorView(), "filter-screen");
        Bitmap original = BitmapFactory.decodeFile(screen.getCurrentPage().getOriginalUri().getPath());
        int x = original.getWidth() / 2, y = original.getHeight() / 2;
        // Walks the first nine rows of the filter list; measuring and laying out the list at its
        // current size after each scroll makes the holder for that row exist before it is clicked.
        for (int row = 0; row < 9; row++) {
            list.scrollToPosition(row);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            settle();
            Bitmap shown = shownPage();
            FilterType filter = screen.getCurrentPage().getFilter();
            // Pixel (5,5) is checked for each filter: GRAY, BW and BW2 must give red and blue
            // within 2 of each other, and BW and BW2 must also be near black (red under 20) or
            // near white (over 235).
            int p = shown.getPixel(5, 5);
            if (filter == FilterType.GRAY || filter == FilterType.BW || filter == FilterType.BW2) {
                assertEquals(filter.name(), Color.red(p), Color.blue(p), 2);
            }
            if (filter == FilterType.BW || filter == FilterType.BW2) {
                assertTrue(filter.name(), Color.red(p) < 20 || Color.red(p) > 235);
            }
            // ORIGINAL must match the decoded original at the centre pixel; every other filter
            // must change the bitmap.
            if (filter == FilterType.ORIGINAL) {
                assertEquals(original.getPixel(x, y), shown.getPixel(x, y));
            } else {
                assertTrue(filter.name(), !shown.sameAs(original));
            }
        }
        // The last of the nine rows is expected to carry LIGHTEN.
        assertEquals(FilterType.LIGHTEN, screen.getCurrentPage().getFilter());
        draw(activity.getWindow().getDecorView(), "filter-lighten");
        // the strength slider filters again
        Bitmap before = shownPage();
        FilterSeekbar seekbar = activity.findViewById(R.id.filterSeekbar);
        seekbar.setProgress(95);
        // onProgressChanged is called directly with fromUser true so the listener runs as it would
        // for a user drag; setProgress alone only moves the thumb.
        seekbar.onProgressChanged(seekbar, 95, true);
        settle();
        assertEquals(95, screen.getCurrentPage().getFilterLevel());
        assertTrue(!shownPage().sameAs(before));

        // Apply-to-all asks first; once confirmed, every page must carry both the filter and the
        // level 95.
        activity.findViewById(R.id.applyAllContainer).performClick();
        confirm();
        settle();
        for (ScanPage page : screen.getPages()) {
            assertEquals(FilterType.LIGHTEN, page.getFilter());
            assertEquals(95, page.getFilterLevel());
        }
    }

    @Test
    public void anOriginalPageLeavesTheSliderWorkingForTheNextFilter() throws Exception {
        // A new page starts on ORIGINAL; clicking the first filter row from there must leave the
        // strength slider enabled.
        assertEquals(FilterType.ORIGINAL, screen.getCurrentPage().getFilter());
        RecyclerView list = activity.findViewById(R.id.filterList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(((FilterSeekbar) activity.findViewById(R.id.filterSeekbar)).isEnabled());
    }

    @Test
    public void pagesAreReorderedAndDeletedAndClosingAsks() throws Exception {
        ScanPage first = screen.getPages().get(0), second = screen.getPages().get(1);
        activity.findViewById(R.id.btMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A bare view carrying the reorder item's id is passed to the menu's click handler; with
        // two pages the reorder is expected to swap them.
        screen.moreMenu.onClick(new View(context) {{ setId(R.id.reorderItem); }});
        settle();
        assertEquals(second, screen.getPages().get(0));
        assertEquals(first, screen.getPages().get(1));

        // Deleting asks first; after confirming, one page is left and the counter reads "1 / 1".
        screen.onDelete();
        confirm();
        settle();
        assertEquals(1, screen.getPages().size());
        assertEquals("1 / 1", screen.pageNumText.getText().toString());

        // Close shows a dialog and leaves the activity running until the dialog is confirmed.
        activity.findViewById(R.id.btClose).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingWritesThePagesIntoANewDocumentAndTheGallery() throws Exception {
        // Gallery export is on, so saving must also write the pages to a public pictures folder.
        SharedPrefs.setBoolean(context, "pref_export_gallery", true);
        ScanPage turned = screen.getPages().get(1);
        // The second page is turned by rotating its quad against the page size and then the page
        // itself, and the first page gets GRAY, so each saved file shows which page went through
        // which path.
        turned.setPoints(com.jalvanor.scannerpro.sdk.filter.FilterManager.rotateQuad(turned.getPoints(), turned.getSize()));
        turned.rotate();
        screen.getPages().get(0).setFilter(FilterType.GRAY);
        activity.findViewById(R.id.btSave).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), list.getComponent().getClassName());
        // The started service intent runs in a service built by Robolectric; onHandleIntent is
        // protected and is reached by reflection on a thread of its own, as the service's worker
        // thread runs it, and joined before the main looper is idled to deliver what it posted.
        Intent service = shadowOf(activity).getNextStartedService();
        FilterService saver = Robolectric.buildIntentService(FilterService.class, service).create().get();
        java.lang.reflect.Method handle = FilterService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // the service's worker thread
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(saver, service);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        // The document id and the new page ids come from the page list intent; the ids must differ
        // and match the document's children in sorted order.
        ScanNode document = ScanStorage.getInstance().getRoot().findChild(list.getStringExtra("INTENT_KEY_DOCUMENT_ID"));
        ArrayList<String> ids = list.getStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST");
        assertNotEquals(ids.get(0), ids.get(1));
        assertEquals(2, document.sortedChildren().size());
        for (int i = 0; i < 2; i++) {
            ScanNode node = document.sortedChildren().get(i);
            assertEquals(ids.get(i), node.getFileName());
            Bitmap page = BitmapFactory.decodeFile(node.getImageFile().getAbsolutePath());
            // cut along the sheet: no desk left at the corners; the second page is turned
            int corner = page.getPixel(4, 4);
            // Red above 190 at (4,4) means paper, not desk: the desks have red 120 and 40, the
            // paper 235.
            assertTrue(Color.red(corner) > 190);
            // the first page is grey, the second keeps the paper's tint
            assertEquals(i == 0, Color.red(corner) == Color.blue(corner));
            assertEquals(i == 1, page.getWidth() > page.getHeight());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // A value of -1 would mean the notification carries no progress maximum.
        assertNotEquals(-1, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX, -1));
        // Storage permission is granted before the page list opens; it must show two pages, and
        // the gallery folder named after the document's label must hold two files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PageListActivity pageList = Robolectric.buildActivity(PageListActivity.class, list).setup().get();
        settle();
        RecyclerView shown = pageList.findViewById(R.id.recycler_view);
        assertEquals(2, shown.getAdapter().getItemCount());
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), document.getLabel());
        assertEquals(2, gallery.listFiles().length);
    }

    @Test
    public void aScanForADocumentThatIsGoneIsNotSaved() {
        // Action 1 with the id of a document that does not exist: saving shows the not-found
        // toast, starts no service and keeps the activity open.
        activity.getIntent().putExtra("KEY_ACTION", 1).putExtra("KEY_DOCUMENT_ID", "DOC_gone");
        activity.findViewById(R.id.btSave).performClick();
        assertEquals(context.getString(R.string.document_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(!activity.isFinishing());
    }
}
