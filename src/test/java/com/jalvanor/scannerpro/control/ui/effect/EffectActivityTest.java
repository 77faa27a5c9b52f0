/*
 * Runs the effect screen on a page made by the crop screen from the drawn sheet photo and checks
 * filters, sliders, rotate and flip, and how Done saves. Most steps start background work, so the
 * helpers wait on the main looper until currentBitmap is a new object or a task field is cleared.
 * The saved page is read back through the page list intent and the storage root, and judged by
 * sampled pixels: the mark's position, gray or pure black and white values, and width against
 * height. KEY_ACTION 2, 1 and 3 give a new document, an added page and a replaced page.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import static com.jalvanor.scannerpro.control.ui.crop.CropBorderActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.SeekBar;

import app.filter.EffectProcessor.FilterType;
import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.crop.CropBorderActivity;
import com.jalvanor.scannerpro.control.ui.crop.CropBorderActivityTest;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EffectActivityTest {
    /**
     * Read again in setUp after ScanStorage.init; done() looks saved documents up under it and the
     * save test counts its children.
     */
    ScanNode root;

    @Before
    public void setUp() throws Exception {
        // The folder above DATA_DIR and a mounted external storage state are both put in place
        // before ScanStorage.init is called on the Robolectric application.
        new File(ScanStorage.DATA_DIR).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanStorage.init(RuntimeEnvironment.getApplication());
        root = ScanStorage.getInstance().getRoot();
        // the shared processor outlives a test, as it outlives a screen
        EasyScannerApplication.releaseEffectProcessor();
    }

    /** The crop screen on the drawn photo, "next" pressed: the intent it sends to this screen. */
    static Intent cropped(Intent intent) throws Exception {
        // The caller's extras travel with the drawn photo through the crop screen, which passes
        // KEY_ACTION on to the effect screen it starts; the save test relies on the document and
        // page ids going along too.
        CropBorderActivity crop = CropBorderActivityTest.start(intent.putExtra("picture_uri", CropBorderActivityTest.photo()));
        crop.findViewById(R.id.btCropNext).performClick();
        await(crop::isFinishing);
        return shadowOf(crop).getNextStartedActivity();
    }

    static EffectActivity open(Intent intent) throws Exception {
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class, cropped(intent)).setup().get();
        // The first picture comes from background work, so currentBitmap stays null until the main
        // looper has run its result.
        await(() -> activity.currentBitmap != null);
        return activity;
    }

    /** Clicks a button and waits for the picture it brings. */
    static Bitmap click(EffectActivity activity, int id) throws Exception {
        Bitmap before = activity.currentBitmap;
        activity.findViewById(id).performClick();
        // The wait compares references, so any new Bitmap object counts; a click that keeps the
        // same object makes await fail with "timed out" after 30 seconds.
        await(() -> activity.currentBitmap != before);
        return activity.currentBitmap;
    }

    static boolean gray(Bitmap b) {
        // Only every 7th pixel in each direction is read, so a 700 by 1000 page costs 100 by 143
        // reads; the first pixel whose red, green and blue differ ends the check with false.
        for (int y = 0; y < b.getHeight(); y += 7) {
            for (int x = 0; x < b.getWidth(); x += 7) {
                int c = b.getPixel(x, y);
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) return false;
            }
        }
        return true;
    }

    static long sum(Bitmap b) {
        long sum = 0;
        for (int y = 0; y < b.getHeight(); y += 5) {
            // Masking with 0xffffff drops alpha so only colour adds up; the long sum over every
            // 5th pixel is only compared for change, never for a value.
            for (int x = 0; x < b.getWidth(); x += 5) sum += b.getPixel(x, y) & 0xffffff;
        }
        return sum;
    }

    /** The mark's centre as fractions of the picture's width and height. */
    static double[] mark(Bitmap b) {
        double sx = 0, sy = 0, n = 0;
        for (int y = 0; y < b.getHeight(); y += 3) {
            for (int x = 0; x < b.getWidth(); x += 3) {
                // Green below 100 catches the red mark but also any dark pixel; with none found n
                // is 0 and both fractions are NaN, so every < or > test on them fails.
                if (Color.green(b.getPixel(x, y)) < 100) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        return new double[]{sx / n / b.getWidth(), sy / n / b.getHeight()};
    }

    @Test
    public void effectsRotateAndFlip() throws Exception {
        SharedPrefs.setString(RuntimeEnvironment.getApplication(), "pref_filter", "4");
        EffectActivity activity = open(new Intent().putExtra("KEY_ACTION", 2));
        CropBorderActivityTest.draw(activity, "effect");
        // the default filter of the settings (4: gray) is applied first
        assertEquals(FilterType.GRAY, activity.currentMode);
        assertTrue(gray(activity.currentBitmap));

        // the sliders start at 50, like the values they set
        Bitmap color = click(activity, R.id.lnColor);
        double[] at = mark(color);
        int red = color.getPixel((int) (at[0] * color.getWidth()), (int) (at[1] * color.getHeight()));
        // Sampled at the mark's centre, the colour filter keeps the mark red, unlike the gray
        // filter applied first.
        assertTrue(Integer.toHexString(red), Color.red(red) > 150 && Color.green(red) < 100);

        // colour 2 and its mask slider
        long masked = sum(click(activity, R.id.lnColor2));
        ((SeekBar) activity.findViewById(R.id.effectSeekBar2)).setProgress(90);
        // Both conditions are needed: the mask task must be done and the sum changed, so the wait
        // does not stop on the picture from before the slider moved.
        await(() -> activity.maskTask == null && sum(activity.currentBitmap) != masked);

        Bitmap bw = click(activity, R.id.lnBW);
        // Along the middle row every 5th pixel must be pure black or pure white, with no gray step
        // between.
        for (int x = 0; x < bw.getWidth(); x += 5) {
            int v = Color.red(bw.getPixel(x, bw.getHeight() / 2));
            assertTrue("bw " + v, v == 0 || v == 255);
        }
        // brightness and contrast: the slider's level
        long level = sum(bw);
        SeekBar slider = activity.findViewById(R.id.effectSeekBar);
        slider.setProgress(95);
        // The listener is called by hand with fromUser true, as a user's drag would report it; the
        // wait then holds until valueTask is cleared and the picture has changed.
        activity.onProgressChanged(slider, 95, true);
        await(() -> activity.valueTask == null && sum(activity.currentBitmap) != level);

        activity.findViewById(R.id.lnTextEffect).performClick();
        assertTrue(gray(click(activity, R.id.textBut2)));

        at = mark(activity.currentBitmap);
        // Before any turn the mark sits in the top-left quarter, where it was drawn on the sheet.
        assertTrue(at[0] < 0.5 && at[1] < 0.5);
        int height = activity.currentBitmap.getHeight();
        Bitmap turned = click(activity, R.id.lnRotate);
        // The new width equals the old height, so the page turned a quarter; the mark moving from
        // top left to top right shows the turn is clockwise.
        assertEquals(height, turned.getWidth());
        // the text mode stays on the black and white page
        assertTrue(gray(turned));
        assertTrue(mark(turned)[0] > 0.5 && mark(turned)[1] < 0.5);
        // A horizontal flip brings the mark back to the left half.
        assertTrue(mark(click(activity, R.id.lnFlipHor))[0] < 0.5);
        // the saved page is the one shown: black and white, turned and flipped
        Bitmap saved = BitmapFactory.decodeFile(done(activity, R.id.lnFlipVer).getFile().getPath());
        // After the quarter turn the saved file is wider than high, and the vertical flip has
        // moved the mark to the bottom-left quarter.
        assertTrue(saved.getWidth() > saved.getHeight());
        at = mark(saved);
        assertTrue(at[0] < 0.5 && at[1] > 0.5);
        red = saved.getPixel((int) (at[0] * saved.getWidth()), (int) (at[1] * saved.getHeight()));
        // Red and green within 30 of each other mean the saved mark is gray, not red, so the black
        // and white look was saved along with the turns.
        assertTrue(Integer.toHexString(red), Math.abs(Color.red(red) - Color.green(red)) < 30);
    }

    @Test
    public void eachEffectKeepsItsSliderValue() throws Exception {
        SharedPrefs.setString(RuntimeEnvironment.getApplication(), "pref_filter", "4");
        EffectActivity activity = open(new Intent().putExtra("KEY_ACTION", 2));
        SeekBar slider = activity.findViewById(R.id.effectSeekBar);
        slider.setProgress(80);
        activity.onProgressChanged(slider, 80, true);
        await(() -> activity.valueTask == null);
        click(activity, R.id.lnColor);
        click(activity, R.id.lnGray);
        // The value 80 set under gray comes back after a trip through the colour filter.
        assertEquals(80, slider.getProgress());
    }

    /** "Done" as the action says, then the page list opens on the document; gives the saved page. */
    ScanNode done(EffectActivity activity, int clicked) throws Exception {
        // The clicked button's picture is awaited first, so Done saves that state.
        click(activity, clicked);
        activity.findViewById(R.id.lnDone).performClick();
        await(activity::isFinishing);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), list.getComponent().getClassName());
        // The page list intent names the document and its new page ids; the first listed id is
        // taken as the saved page.
        ScanNode document = root.findChild(list.getStringExtra("INTENT_KEY_DOCUMENT_ID"));
        return document.findChild(list.getStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST").get(0));
    }

    @Test
    public void doneSavesTheEffectedPageAndBackReturnsToCrop() throws Exception {
        int documents = root.getChildren().size();
        // KEY_ACTION 2 makes a new document, so root gains one child, and the portrait sheet,
        // rotated before saving, is stored wider than high.
        ScanNode page = done(open(new Intent().putExtra("KEY_ACTION", 2)), R.id.lnRotate);
        ScanNode document = page.getParent();
        assertEquals(documents + 1, root.getChildren().size());
        Bitmap saved = BitmapFactory.decodeFile(page.getFile().getPath());
        assertTrue("turned", saved.getWidth() > saved.getHeight());

        // KEY_ACTION 1 with the document's id adds a page to it, giving 2 pages.
        ScanNode added = done(open(new Intent().putExtra("KEY_ACTION", 1)
                .putExtra("KEY_DOCUMENT_ID", document.getFileName())), R.id.lnGray);
        assertEquals(2, document.getChildren().size());
        assertTrue(gray(BitmapFactory.decodeFile(added.getFile().getPath())));

        // KEY_ACTION 3 with a page id rewrites that page: its file name and the count of 2 stay,
        // and the unrotated black and white page replaces the turned one.
        ScanNode replaced = done(open(new Intent().putExtra("KEY_ACTION", 3).putExtra("KEY_DOCUMENT_ID", document.getFileName())
                .putExtra("KEY_PAGE_ID", page.getFileName())), R.id.lnBW);
        assertEquals(page.getFileName(), replaced.getFileName());
        assertEquals(2, document.getChildren().size());
        saved = BitmapFactory.decodeFile(page.getFile().getPath());
        assertTrue(saved.getWidth() < saved.getHeight());
        int v = Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue("bw " + v, v < 10 || v > 245);

        EffectActivity activity = open(new Intent().putExtra("KEY_ACTION", 2));
        // Back starts the crop screen again; since starting it shows the sheet's corners where
        // they were found, its intent still carries the photo.
        activity.findViewById(R.id.lnBackButton).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropBorderActivity.class.getName(), back.getComponent().getClassName());
        CropBorderActivityTest.assertSheetShown(CropBorderActivityTest.start(back));
    }

    @Test
    public void aPageForADocumentThatIsGoneIsNotDropped() throws Exception {
        // DOC_gone names no stored document, so adding the page to it cannot succeed.
        EffectActivity activity = open(new Intent().putExtra("KEY_ACTION", 1).putExtra("KEY_DOCUMENT_ID", "DOC_gone"));
        activity.findViewById(R.id.lnDone).performClick();
        // The wait ends on either outcome; the save_pages_failed toast with the screen still open
        // means the page stays on screen instead of being closed away unsaved.
        await(() -> ShadowToast.getLatestToast() != null || activity.isFinishing());
        assertEquals(activity.getString(R.string.save_pages_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
