/*
 * Robolectric tests that drive the page viewer on a one-page document whose page is a white bitmap
 * with bold black text drawn on it. open() starts the viewer with the same two intent extras the
 * page list sends. The tests then check four things: the page loads and taps toggle the bars, OCR
 * shows and shares the drawn text, the first OCR offline asks for internet, and a rename reaches
 * storage. The shared helpers draw the window to a PNG under target, find a showing dialog by
 * type, and send a plain tap.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalvanor.scannerpro.control.ui.page_list.PageListActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.scanner.util.SharedPrefs;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.MainActivityTest;
import com.jalvanor.scannerpro.control.ui.common.RenameDialog;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PagePreviewActivityTest {
    ScanNode root;

    @Before
    public void emptyStorage() throws Exception {
        // Each test starts from the root returned by MainActivityTest.emptyRoot(), and document()
        // adds its nodes under that root.
        root = MainActivityTest.emptyRoot();
    }

    /** A document of one white page with large black text on it. */
    ScanNode document(String... lines) throws Exception {
        // The document node gets exactly one child page, added further down, and that page is
        // passed as both bitmap arguments.
        ScanNode node = root.addChild(2, null, null, null);
        node.setName("Receipts");
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < lines.length; i++) {
            // Line i has its baseline at y = 200 + 120 * i, so two lines sit at 200 and 320. With
            // 64-pixel text, the 120-pixel step keeps the lines apart for the recognizer.
            new Canvas(page).drawText(lines[i], 40, 200 + 120 * i, paint);
        }
        node.addChild(3, page, page, null);
        return node;
    }

    static PagePreviewActivity open(ScanNode document) {
        // Pauses Robolectric's choreographer before the activity is built, so frame callbacks are
        // held until the looper is run.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as the page list sends it when a page is tapped
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagePreviewActivity.class);
        intent.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
        // document() adds a single page, so the first of sortedChildren() is that page and the
        // viewer opens on it.
        intent.putExtra("INTENT_KEY_START_PAGE_ID", document.sortedChildren().get(0).getFileName());
        // setup() takes the activity through create, start and resume before it is returned.
        PagePreviewActivity activity = Robolectric.buildActivity(PagePreviewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void draw(View root, String name) throws Exception {
        // The bitmap takes the view's laid-out size, and Bitmap.createBitmap throws on a width or
        // height of zero, so only call this after layout. A second call with the same name
        // overwrites the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Dialog shown(Class<?> type) {
        // Returns the first dialog of the given type that is still showing. A dialog that was
        // shown and then dismissed is skipped, and the test fails if none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // One finger down and up at (100, 100) within 50 ms, followed by idle() so the resulting
        // callbacks run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    @Test
    public void pageImageShowsAndATapHidesThenShowsTheBars() throws Exception {
        PagePreviewActivity viewer = open(document("INVOICE 2024"));
        SubsamplingScaleImageView image = viewer.findViewById(R.id.imageView);
        // Each round draws the window, which gives the image view a draw pass, then runs idle().
        // Up to 20 rounds are allowed for the page to finish loading before the assertion below.
        for (int i = 0; i < 20 && !image.isImageLoaded(); i++) {
            draw(viewer.getWindow().getDecorView(), "page-viewer-text");
            idle();
        }
        draw(viewer.getWindow().getDecorView(), "page-viewer-text");
        assertTrue(image.isImageLoaded());
        // 600 is the width of the bitmap that document() creates, so the view holds the full page
        // rather than a scaled copy.
        assertEquals(600, image.getSWidth());

        tap(image);
        assertTrue(viewer.barsHidden);
        tap(image);
        assertFalse(viewer.barsHidden);

        // a double tap zooms the page in and leaves the bars as they are
        float scale = image.getScale();
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 200, MotionEvent.ACTION_UP, 160, 200, 0));
        // Five rounds of idle and draw let the zoom animation advance before the scale is
        // compared.
        for (int i = 0; i < 5; i++) {
            idle();
            draw(viewer.getWindow().getDecorView(), "page-viewer-zoomed");
        }
        assertTrue(image.getScale() > scale);
        assertFalse(viewer.barsHidden);
    }

    @Test
    public void ocrShowsThePageTextInSizesAndSharesItAsText() throws Exception {
        PagePreviewActivity viewer = open(document("INVOICE 2024", "TOTAL DUE"));
        viewer.findViewById(R.id.ocr).performClick();
        Dialog ocr = ShadowDialog.getLatestDialog();
        TextView result = ocr.findViewById(R.id.tvResult);
        // Allows up to 40 idle rounds for the recognized text to appear in the dialog. The loop
        // stops as soon as the second line's word is present.
        for (int i = 0; i < 40 && !result.getText().toString().contains("TOTAL"); i++) {
            idle();
        }
        draw(ocr.getWindow().getDecorView(), "page-viewer-ocr");
        assertTrue(result.getText().toString(), result.getText().toString().contains("INVOICE 2024"));
        assertTrue(result.getText().toString(), result.getText().toString().contains("TOTAL DUE"));
        // The default of true means a missing key also fails this check, so the first-time flag
        // must really be written as false.
        assertFalse(SharedPrefs.getBoolean(viewer, "KEY_PREF_FIRST_TIME_OCR", true));

        float size = result.getTextSize();
        ocr.findViewById(R.id.increaseTextSize).performClick();
        assertTrue(result.getTextSize() > size);
        ocr.findViewById(R.id.reduceTextSize).performClick();
        ocr.findViewById(R.id.reduceTextSize).performClick();
        // One increase followed by two reductions must leave the text smaller than where it
        // started.
        assertTrue(result.getTextSize() < size);

        ocr.findViewById(R.id.shareButLayout).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("TOTAL DUE"));
        // Sharing starts a chooser around an ACTION_SEND of plain text and also closes the OCR
        // dialog.
        assertFalse(ocr.isShowing());
    }

    @Test
    public void firstOcrOfflineAsksForInternetLaterOnesGoAhead() throws Exception {
        PagePreviewActivity viewer = open(document("INVOICE 2024"));
        ConnectivityManager connectivity = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline at the moment of the first OCR.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        viewer.findViewById(R.id.ocr).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(viewer.getString(R.string.please_turn_on_internet_for_first_time_use_and_try_again),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The dialog shown is a plain message dialog, not the OCR dialog, since it has no result
        // view.
        assertEquals(null, ask.findViewById(R.id.tvResult));
        ask.dismiss();

        // With the first-time flag cleared and the network still absent, OCR now goes straight to
        // its dialog.
        SharedPrefs.setBoolean(viewer, "KEY_PREF_FIRST_TIME_OCR", false);
        viewer.findViewById(R.id.ocr).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvResult) != null);
    }

    @Test
    public void renamedPageKeepsItsNameOnStorage() throws Exception {
        ScanNode doc = document("INVOICE 2024");
        PagePreviewActivity viewer = open(doc);
        viewer.findViewById(R.id.more).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        idle();
        Dialog rename = shown(RenameDialog.class);
        ((EditText) rename.findViewById(R.id.input)).setText("Front");
        rename.findViewById(R.id.positiveButton).performClick();
        idle();
        // The title shows the page's number followed by its new name.
        assertEquals("1. Front", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());

        // Storage is initialized again and the node is looked up afresh, so the name is checked as
        // stored rather than on the in-memory node.
        ScanStorage.init(RuntimeEnvironment.getApplication());
        ScanNode stored = ScanStorage.getInstance().getRoot().findChild(doc.getFileName()).sortedChildren().get(0);
        assertEquals("Front", stored.getDisplayName());
    }
}
