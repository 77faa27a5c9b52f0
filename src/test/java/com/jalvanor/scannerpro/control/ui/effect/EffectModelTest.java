package com.jalvanor.scannerpro.control.ui.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        // The native OpenCV code is loaded before any filter runs. The boolean result is not
        // checked.
        OpenCVLoader.initDebug();
        Bitmap photo = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // A black block 15 wide and 25 tall sits in the top left corner of a white 80 by 120 page.
        for (int y = 5; y < 30; y++) {
            for (int x = 5; x < 20; x++) photo.setPixel(x, y, Color.BLACK);
        }
        EffectModel model = new EffectModel(RuntimeEnvironment.getApplication());
        model.setBitmap(photo);
        // The corners frame the whole photo, so the crop keeps all of it.
        model.setCorners(new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(80, 0), new Point(80, 120),
                new Point(0, 120))), new Size(80, 120));
        model.setEffect(FilterType.GRAY, 50);
        ScanFilter filter = new ScanFilter();
        // The flip comes first, then the turn. The export must land the block in the same quarter
        // and in the same landscape shape.
        model.flipHorizontal(filter);
        Bitmap shown = model.rotate(90, filter);
        assertArrayEquals(corner(shown), corner(model.export(filter, photo)));
    }

    /** Magic measures its lightness threshold on each new page, not once for the first. */
    @Test
    public void magicMeasuresANewPageAfresh() {
        OpenCVLoader.initDebug();
        ScanFilter filter = new ScanFilter();
        filter.setSource(stripes(30, 90));
        // The first page, with no level between 60 and 200, is measured only to set a threshold
        // that the second page must not reuse.
        filter.process(FilterType.MAGIC, null);
        // its threshold falls between the 60 and 200 stripes, so the 40 stripes stay dark
        filter.setSource(stripes(40, 40, 60, 200));
        Bitmap magic = filter.process(FilterType.MAGIC, null);
        // Column 0 has level 40 and column 3 has level 200.
        assertEquals(40, Color.red(magic.getPixel(0, 5)));
        assertEquals(Color.WHITE, magic.getPixel(3, 5));
    }

    /** Grey columns of the given levels, repeated across the picture. */
    static Bitmap stripes(int... levels) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            // The levels repeat across the columns. With four levels, x 3 takes the fourth level
            // and x 4 the first again.
            int level = levels[x % levels.length];
            for (int y = 0; y < 40; y++) b.setPixel(x, y, Color.rgb(level, level, level));
        }
        return b;
    }

    /** Which quarter of the picture is dark: {right, bottom}. */
    static boolean[] corner(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Samples are taken 10 pixels in from the edges. A corner is dark when its red is below
        // 128.
        boolean right = Color.red(b.getPixel(w - 10, 10)) < 128 || Color.red(b.getPixel(w - 10, h - 10)) < 128;
        boolean bottom = Color.red(b.getPixel(10, h - 10)) < 128 || Color.red(b.getPixel(w - 10, h - 10)) < 128;
        // The third value tells a landscape picture from a portrait one.
        return new boolean[]{right, bottom, b.getWidth() > b.getHeight()};
    }
}
