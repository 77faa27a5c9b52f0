/*
 * Tests of NativeMethods.detectDocument on drawn scenes. photoOfSheet paints a light four-sided
 * sheet with dark bars of "text" on a dark background, using the same corner array that the test
 * later checks the detected corners against. A scene with nothing in it must give the full frame's
 * corners.
 */
package com.jalvanor.scannerpro.sdk.docscanner;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodsTest {

    /** A light, slightly tilted sheet with lines of "text" on a dark desk. */
    static Bitmap photoOfSheet(float[] corners) {
        // The photo is 900x1200 with a brown-grey background. The sheet is filled from the four
        // given corners, then dark bars are drawn over it.
        Bitmap photo = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(60, 45, 35));
        Path sheet = new Path();
        sheet.moveTo(corners[0], corners[1]);
        // Points 1 to 3 are joined to the start point in array order, and close adds the fourth
        // edge.
        for (int i = 2; i < 8; i += 2) sheet.lineTo(corners[i], corners[i + 1]);
        sheet.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(235, 235, 225));
        canvas.drawPath(sheet, paint);
        paint.setColor(Color.rgb(30, 30, 30));
        // Thirteen bars, 390 px wide and 14 px tall, at y = 250, 310, ... 970, all inside the
        // sheet.
        for (int y = 250; y < 1000; y += 60) canvas.drawRect(230, y, 620, y + 14, paint);
        return photo;
    }

    @Test
    public void detectDocumentFindsTheSheetsCornersInOrder() {
        // bottom-left, bottom-right, top-right, top-left
        float[] expected = {120, 1090, 770, 1110, 790, 130, 140, 100};
        // The same array draws the sheet and gives the expected corners, listed in the order that
        // detectDocument must return them.
        ArrayList<Point> corners = NativeMethods.detectDocument(photoOfSheet(expected));
        assertEquals(4, corners.size());
        for (int i = 0; i < 4; i++) {
            // Each coordinate may differ from the drawn corner by up to 8 px.
            assertEquals("x of corner " + i, expected[2 * i], corners.get(i).x, 8);
            assertEquals("y of corner " + i, expected[2 * i + 1], corners.get(i).y, 8);
        }
    }

    @Test
    public void emptySceneGivesTheFullFrame() {
        Bitmap empty = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.DKGRAY);
        ArrayList<Point> corners = NativeMethods.detectDocument(empty);
        // For a 600x800 frame with nothing to detect, the corners are expected exactly, in the
        // same bottom-left, bottom-right, top-right, top-left order.
        double[] full = {0, 800, 600, 800, 600, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(full[2 * i], corners.get(i).x, 0);
            assertEquals(full[2 * i + 1], corners.get(i).y, 0);
        }
    }
}
