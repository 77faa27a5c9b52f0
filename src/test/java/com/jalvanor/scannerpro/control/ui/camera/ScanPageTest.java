/*
 * Checks that a ScanPage renders its photo warped to the four corner points it is given, and that
 * its rotation wraps around. The photo is written to the file behind getCroppedUri, and the page
 * then reports its size and four default corners from it.
 */
package com.jalvanor.scannerpro.control.ui.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanPageTest {

    @Test
    public void renderedPageIsThePhotoCutAlongTheCorners() throws Exception {
        ScanPage page = new ScanPage(RuntimeEnvironment.getApplication());
        // a 400x200 photo: red left half, blue right half
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(page.getCroppedUri().getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(400, page.getSize().width, 0);
        assertEquals(4, page.getPoints().size());

        // These corners mark a 180x180 square inside the red half, so the render must be square
        // within 2 pixels and hold no blue. The pixel 3 in from the top-right corner sits near
        // x=190, close to the blue that starts at x=200.
        page.setPoints(new ArrayList<>(Arrays.asList(new Point(10, 10), new Point(190, 10),
                new Point(190, 190), new Point(10, 190))));
        Bitmap rendered = page.renderPage();
        assertEquals(rendered.getHeight(), rendered.getWidth(), 2);
        assertEquals(Color.RED, rendered.getPixel(rendered.getWidth() / 2, rendered.getHeight() / 2));
        assertEquals(Color.RED, rendered.getPixel(rendered.getWidth() - 3, 3));

        // Four quarter turns bring the rotation back to 0.
        for (int turn = 1; turn <= 4; turn++) {
            page.rotate();
        }
        assertEquals(0, page.getRotation());
    }
}
