package com.jalvanor.scannerpro.control.ui.effect;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.filter.EffectProcessor.FilterType;
import app.filter.ScanFilter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectModelTest {

    /** The export turns and flips the full page as the preview was turned and flipped. */
    @Test
    public void exportRepeatsThePreviewsTurnsAndFlips() {
        OpenCVLoader.initDebug();
        Bitmap photo = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 5; y < 30; y++) {
            for (int x = 5; x < 20; x++) photo.setPixel(x, y, Color.BLACK);
        }
        EffectModel model = new EffectModel(RuntimeEnvironment.getApplication());
        model.setBitmap(photo);
        model.setCorners(new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(80, 0), new Point(80, 120),
                new Point(0, 120))), new Size(80, 120));
        model.setEffect(FilterType.GRAY, 50);
        ScanFilter filter = new ScanFilter();
        model.flipHorizontal(filter);
        Bitmap shown = model.rotate(90, filter);
        assertArrayEquals(corner(shown), corner(model.export(filter, photo)));
    }

    /** Which quarter of the picture is dark: {right, bottom}. */
    static boolean[] corner(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        boolean right = Color.red(b.getPixel(w - 10, 10)) < 128 || Color.red(b.getPixel(w - 10, h - 10)) < 128;
        boolean bottom = Color.red(b.getPixel(10, h - 10)) < 128 || Color.red(b.getPixel(w - 10, h - 10)) < 128;
        return new boolean[]{right, bottom, b.getWidth() > b.getHeight()};
    }
}
