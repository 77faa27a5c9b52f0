package com.jalvanor.scannerpro.control.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.effect.EffectActivity;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropBorderActivityTest {

    /** The sheet's corners on the photo: top left, top right, bottom right, bottom left. */
    static final float[] SHEET = {150, 120, 620, 160, 650, 900, 110, 870};

    /** A photo of a white sheet on a dark desk, with a red mark in the sheet's top-left part. */
    public static String photo() throws Exception {
        return photo(Color.rgb(60, 50, 40), null, 0, SHEET, Color.WHITE);
    }

    /** A photo of the desk, a quad of another colour on it (if any), and the sheet with its mark. */
    static String photo(int desk, float[] patch, int patchColor, float[] corners, int paper) throws Exception {
        // The width of 760 is the photo width that assertSheetShown divides by.
        Bitmap bitmap = Bitmap.createBitmap(760, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(desk);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The patch is drawn first so that the sheet paints over it; a null patch is skipped.
        for (float[] quad : new float[][] {patch, corners}) {
            if (quad == null) continue;
            Path path = new Path();
            path.moveTo(quad[0], quad[1]);
            // Indices 2, 4 and 6 give the three remaining corners in order.
            for (int i = 2; i < 8; i += 2) path.lineTo(quad[i], quad[i + 1]);
            path.close();
            // Compares by reference to tell the patch array from the corners array.
            paint.setColor(quad == patch ? patchColor : paper);
            canvas.drawPath(path, paint);
        }
        paint.setColor(Color.RED);
        // Drawn last, the mark covers x and y from 220 to 300, inside the sheet near its top-left
        // corner.
        canvas.drawRect(220, 220, 300, 300, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // After 30 seconds the assert fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs anything posted by the step that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void draw(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void touch(View view, int action, Point p) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the crop view's own pixels; the event carries no modifier state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) p.x, (float) p.y, 0));
    }

    /** Starts the crop screen on the drawn photo as a caller would and waits for the corners. */
    public static CropBorderActivity start(Intent intent) throws Exception {
        final CropBorderActivity activity = Robolectric.buildActivity(CropBorderActivity.class, intent).setup().get();
        // The corners are there only after init is allowed and the crop view is shown.
        await(() -> activity.initAllowed && activity.cropView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The photo is shown with the sheet's corners on it (in photo coordinates); gives the scale. */
    public static double assertSheetShown(CropBorderActivity activity) {
        return assertSheetShown(activity, SHEET);
    }

    static double assertSheetShown(CropBorderActivity activity, float[] sheet) {
        // Photo pixels per displayed pixel; for example, a background 380 wide gives a scale of
        // 2.0.
        double scale = 760.0 / activity.displayCropView.getBackGround().getWidth();
        ArrayList<Point> points = activity.cropView.getPoints();
        for (int i = 0; i < 4; i++) {
            // The offsets are taken off first so the points are relative to the shown photo; each
            // may miss by 12 photo pixels.
            assertEquals("x" + i, sheet[2 * i], (points.get(i).x - activity.offsetX) * scale, 12);
            assertEquals("y" + i, sheet[2 * i + 1], (points.get(i).y - activity.offsetY) * scale, 12);
        }
        return scale;
    }

    @Test
    public void findsTheSheetAndHandsTheWarpedPageToTheEffectScreen() throws Exception {
        Intent intent = new Intent().putExtra("picture_uri", photo()).putExtra("KEY_ACTION", 2)
                .putExtra("KEY_ACTION_NEW_FROM", 2);
        CropBorderActivity activity = start(intent);
        draw(activity, "crop-border");

        double scale = assertSheetShown(activity);
        ArrayList<Point> points = activity.cropView.getPoints();

        // Drag the top-left corner onto the sheet, just right of the mark.
        Point topLeft = new Point(points.get(0).x, points.get(0).y);
        // (340, 200) lies inside the sheet. The new left edge then runs from there to (110, 870)
        // and passes x = 305.7 at y = 300, leaving the mark (x up to 300) outside the page.
        Point target = new Point(activity.offsetX + 340 / scale, activity.offsetY + 200 / scale);
        touch(activity.cropView, MotionEvent.ACTION_DOWN, topLeft);
        touch(activity.cropView, MotionEvent.ACTION_MOVE, target);
        touch(activity.cropView, MotionEvent.ACTION_UP, target);
        // The dragged corner must follow the finger to within 1 pixel.
        assertEquals(target.x, points.get(0).x, 1);

        activity.findViewById(R.id.btCropNext).performClick();
        // The page is warped after the click, and the screen finishes once it has been handed on.
        await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("KEY_ACTION", 0));

        // The warped page holds only the sheet: white all over, the mark cut off.
        Bitmap page = EasyScannerApplication.getEffectProcessor().getBitmap();
        int dark = 0, total = 0;
        // Every fourth pixel in both directions is sampled. Desk (green 50) and mark (green 0)
        // count as dark, the white sheet does not.
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4, total++) {
                if (Color.green(page.getPixel(x, y)) < 128) dark++;
            }
        }
        // Fewer than 2% of the samples may be dark.
        assertTrue("dark share " + dark + "/" + total, dark < total / 50);
    }

    /**
     * A yellow desk with a red quad on it whose lower edge runs steeply up to the left: the two
     * differ only in hue, so the lightness of the photo shows just the (light yellow) sheet. The
     * red quad, found first, is the more skewed; the slightly tilted sheet is picked.
     */
    @Test
    public void picksTheSquarerQuadWhenThePageIsTilted() throws Exception {
        float[] sheet = {190, 140, 660, 200, 630, 710, 110, 680};
        // The patch's lower edge climbs 280 pixels over its 720-pixel width, while the sheet's
        // edges lean by only 30 to 80 pixels.
        float[] patch = {20, 20, 740, 20, 740, 980, 20, 700};
        Intent intent = new Intent().putExtra("KEY_ACTION", 2).putExtra("KEY_ACTION_NEW_FROM", 2)
                .putExtra("picture_uri", photo(Color.rgb(200, 200, 40), patch, Color.rgb(200, 40, 40), sheet,
                        Color.rgb(255, 255, 200)));
        assertSheetShown(start(intent), sheet);
    }
}
