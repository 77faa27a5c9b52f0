/*
 * Robolectric tests of the FilterManager singleton's image operations on a drawn page: tinted
 * paper, dark text bars and a red stamp. Every filter type is applied at level 50 and checked at
 * three sample points. The tests also check clockwise rotation of a bitmap and of a crop quad, and
 * applyAdjust, which takes no bitmap and so relies on an earlier applyFilter call on the same
 * manager. The luma, saturation, gray and blackAndWhite helpers turn the sampled pixels into these
 * checks.
 */
package com.jalvanor.scannerpro.sdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalvanor.scannerpro.sdk.filter.FilterManager.FilterType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    /**
     * Mean channel value (190 + 180 + 160) / 3 = 176.
     */
    private static final int PAPER = Color.rgb(190, 180, 160);

    /** A page photo: tinted paper, dark text, a red stamp. */
    private static Bitmap page() {
        // A 300x400 page. Text bars are 240 wide and 6 tall, every 30 px from y = 40 to 280. The
        // stamp covers x 220 to 260 and y 330 to 370.
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(PAPER);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 50));
        for (int y = 40; y < 300; y += 30) canvas.drawRect(30, y, 270, y + 6, paint);
        paint.setColor(Color.rgb(170, 60, 50));
        canvas.drawRect(220, 330, 260, 370, paint);
        return page;
    }

    private static int luma(int c) {
        // A plain mean of the three channels with integer division, not a weighted luma.
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    private static float saturation(int c) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return hsv[1];
    }

    /**
     * Samples every 7th pixel in each direction; any pixel whose channels differ fails the check.
     */
    private static boolean gray(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 7)
            for (int x = 0; x < b.getWidth(); x += 7) {
                int c = b.getPixel(x, y);
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) return false;
            }
        return true;
    }

    /**
     * Samples every 3rd pixel. Color.BLACK and Color.WHITE are fully opaque, so a pixel with any
     * other alpha also fails.
     */
    private static boolean blackAndWhite(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 3)
            for (int x = 0; x < b.getWidth(); x += 3) {
                int c = b.getPixel(x, y);
                if (c != Color.BLACK && c != Color.WHITE) return false;
            }
        return true;
    }

    @Test
    public void eachFilterGivesAPageOfTheSameSizeThatShowsIt() {
        Bitmap src = page();
        // (100, 42) is inside the first text bar (y 40 to 46) and (240, 350) is inside the stamp.
        // paper is a luma value, while text and stamp are raw pixels.
        int paper = luma(PAPER), text = src.getPixel(100, 42), stamp = src.getPixel(240, 350);
        for (FilterType type : FilterType.values()) {
            Bitmap out = FilterManager.getInstance().applyFilter(src, type, 50, false);
            // (15, 20) is bare paper, left of the bars and above the first one.
            int outPaper = out.getPixel(15, 20), outText = out.getPixel(100, 42), outStamp = out.getPixel(240, 350);
            // The message includes the sampled pixels in hex, so a failure shows what the filter
            // produced.
            String name = type.name() + " paper " + Integer.toHexString(outPaper) + " text " + Integer.toHexString(outText) + " stamp " + Integer.toHexString(outStamp);
            assertEquals(name, 300, out.getWidth());
            assertEquals(name, 400, out.getHeight());
            switch (type) {
                case ORIGINAL:
                    // ORIGINAL returns the same Bitmap object, not a copy.
                    assertSame(src, out);
                    break;
                case GRAY:
                    assertTrue(name, gray(out));
                    assertTrue(name, luma(outText) < luma(outPaper));
                    break;
                case BW:
                case BW2:
                    assertTrue(name, blackAndWhite(out));
                    assertEquals(name, Color.WHITE, outPaper);
                    assertEquals(name, Color.BLACK, outText);
                    break;
                case PHOTOCOPY:
                    assertTrue(name, gray(out));
                    assertEquals(name, Color.WHITE, outPaper);
                    // Photocopy whitens the paper and makes the text darker than in the source.
                    assertTrue(name, luma(outText) < luma(text));
                    break;
                case LIGHTEN:
                    // Lighten raises both paper and text above their source values.
                    assertTrue(name, luma(outPaper) > paper && luma(outText) > luma(text));
                    break;
                case AUTO:
                case WHITE_COLOR:
                case TEXT:
                    assertTrue(name, luma(outPaper) > 240);
                    assertTrue(name, luma(outText) < 100);
                    // The stamp must stay clearly red: its red channel must exceed green by more
                    // than 50.
                    assertTrue(name, Color.red(outStamp) > Color.green(outStamp) + 50);
                    break;
                case MAGIC_COLOR:
                    assertTrue(name, luma(outPaper) > 240);
                    // Magic colour must make the stamp more saturated than in the source.
                    assertTrue(name, saturation(outStamp) > saturation(stamp));
                    break;
            }
        }
    }

    @Test
    public void strongerLevelGoesFurther() {
        Bitmap src = page();
        Bitmap weak = FilterManager.getInstance().applyFilter(src, FilterType.LIGHTEN, 10, false);
        Bitmap strong = FilterManager.getInstance().applyFilter(src, FilterType.LIGHTEN, 90, false);
        // Only the level differs between the two calls, so the text pixel must come out lighter at
        // 90 than at 10.
        assertTrue(luma(strong.getPixel(100, 42)) > luma(weak.getPixel(100, 42)));
    }

    @Test
    public void textOverTheOriginalLeavesTheCallersPageAlone() {
        Mat input = FilterManager.bitmapToMat(page());
        // The two 50s are levels passed to applyFilterWithText.
        Bitmap out = FilterManager.getInstance().applyFilterWithText(input, FilterType.ORIGINAL, 50, 50, false);
        assertEquals(300, out.getWidth());
        // The caller's Mat must still be 300 columns wide after the call.
        assertEquals(300, input.cols());
    }

    @Test
    public void rotateByNinetyTurnsThePageClockwise() {
        Bitmap src = page();
        // A 90 degree turn swaps the sizes to 400x300.
        Bitmap out = FilterManager.getInstance().rotateBitmap(src, 90);
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        for (int[] p : new int[][]{{100, 42}, {240, 350}, {15, 20}, {299, 0}}) {
            // Source (x, y) lands at (399 - y, x): the text pixel (100, 42) goes to (357, 100),
            // and the corner (299, 0) goes to (399, 299).
            assertEquals(Arrays.toString(p), src.getPixel(p[0], p[1]), out.getPixel(399 - p[1], p[0]));
        }
    }

    @Test
    public void rotateQuadKeepsTheCornersWithThePage() {
        // top-left, top-right, bottom-right, bottom-left (the crop order) of a 300x400 page
        ArrayList<Point> quad = new ArrayList<>(Arrays.asList(
                new Point(20, 10), new Point(280, 20), new Point(290, 380), new Point(10, 390)));
        // The size is the page's size before the turn. Each point maps to (400 - y, x), so old
        // bottom-left (10, 390) becomes new top-left (10, 10), and old top-left (20, 10) becomes
        // new top-right (390, 20).
        ArrayList<Point> turned = FilterManager.rotateQuad(quad, new Size(300, 400));
        // a clockwise quarter turn: the 400x300 page's top-left corner was the bottom-left one, ...
        double[][] expected = {{10, 10}, {390, 20}, {380, 280}, {20, 290}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], turned.get(i).x, 0);
            assertEquals(expected[i][1], turned.get(i).y, 0);
        }
    }

    @Test
    public void adjustWorksOnTheLastFilteredPageAndFiftyKeepsIt() {
        Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(100, 150, 200));
        FilterManager manager = FilterManager.getInstance();
        // applyAdjust takes no bitmap, so this call sets the page that the manager adjusts next.
        manager.applyFilter(src, FilterType.GRAY, 50, false);
        int same = manager.applyAdjust(FilterManager.AdjustType.BRIGHTNESS, 50, false).getPixel(5, 5);
        // At level 50 brightness the sampled pixel comes back as the source colour rgb(100, 150,
        // 200).
        assertEquals(Color.rgb(100, 150, 200), same);
        int brighter = manager.applyAdjust(FilterManager.AdjustType.BRIGHTNESS, 80, false).getPixel(5, 5);
        // Brightness 80 must raise red above 150 and keep the pixel fully opaque.
        assertTrue(Color.red(brighter) > 150 && Color.alpha(brighter) == 255);
        int flatter = manager.applyAdjust(FilterManager.AdjustType.CONTRAST, 0, false).getPixel(5, 5);
        // Contrast 0 must pull the blue channel to 128, give or take 1.
        assertEquals(128, Color.blue(flatter), 1);
        int grey = manager.applyAdjust(FilterManager.AdjustType.SATURATION, 0, false).getPixel(5, 5);
        // Saturation 0 must leave red and blue within 1 of each other.
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        int turned = manager.applyAdjust(FilterManager.AdjustType.COLOR, 100, false).getPixel(5, 5);
        // Colour at 100 must shift the pixel so that red exceeds blue or green, unlike the
        // blue-leaning source.
        assertTrue(Color.blue(turned) < Color.red(turned) || Color.green(turned) < Color.red(turned));
    }
}
