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
        Bitmap bitmap = Bitmap.createBitmap(760, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 50, 40));
        Path sheet = new Path();
        sheet.moveTo(SHEET[0], SHEET[1]);
        for (int i = 2; i < 8; i += 2) sheet.lineTo(SHEET[i], SHEET[i + 1]);
        sheet.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawPath(sheet, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(220, 220, 300, 300, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void draw(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void touch(View view, int action, Point p) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) p.x, (float) p.y, 0));
    }

    /** Starts the crop screen on the drawn photo as a caller would and waits for the corners. */
    public static CropBorderActivity start(Intent intent) throws Exception {
        final CropBorderActivity activity = Robolectric.buildActivity(CropBorderActivity.class, intent).setup().get();
        await(() -> activity.initAllowed && activity.cropView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The photo is shown with the sheet's corners on it (in photo coordinates); gives the scale. */
    public static double assertSheetShown(CropBorderActivity activity) {
        double scale = 760.0 / activity.displayCropView.getBackGround().getWidth();
        ArrayList<Point> points = activity.cropView.getPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, SHEET[2 * i], (points.get(i).x - activity.offsetX) * scale, 12);
            assertEquals("y" + i, SHEET[2 * i + 1], (points.get(i).y - activity.offsetY) * scale, 12);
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
        Point target = new Point(activity.offsetX + 340 / scale, activity.offsetY + 200 / scale);
        touch(activity.cropView, MotionEvent.ACTION_DOWN, topLeft);
        touch(activity.cropView, MotionEvent.ACTION_MOVE, target);
        touch(activity.cropView, MotionEvent.ACTION_UP, target);
        assertEquals(target.x, points.get(0).x, 1);

        activity.findViewById(R.id.btCropNext).performClick();
        await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("KEY_ACTION", 0));

        // The warped page holds only the sheet: white all over, the mark cut off.
        Bitmap page = EasyScannerApplication.getEffectProcessor().getBitmap();
        int dark = 0, total = 0;
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4, total++) {
                if (Color.green(page.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue("dark share " + dark + "/" + total, dark < total / 50);
    }
}
