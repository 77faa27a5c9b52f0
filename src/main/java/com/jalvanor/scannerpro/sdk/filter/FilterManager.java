/*
 * Runs native image filters on OpenCV Mats and converts between Bitmaps and Mats for them. The
 * native functions receive Mat native addresses and write into an empty output Mat. When that
 * output stays empty, applyFilterToMat and applyFilterDirect fall back to the input.
 * applyFilterToMat clones its input into source on every call, and applyFilterDirect and
 * applyAdjust work only on that stored Mat. Those two therefore need an earlier applyFilterToMat,
 * either direct or through applyFilterWithText or applyFilter with a type other than ORIGINAL. The
 * shared instance comes from getInstance.
 */
package com.jalvanor.scannerpro.sdk.filter;

import android.graphics.Bitmap;
import android.util.Log;

import app.scanner.util.DebugLog;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FilterManager {

    /**
     * Created lazily by getInstance.
     */
    private static FilterManager instance;
    /**
     * Serialises the native filter work in applyFilterToMat on this instance. The source clone and
     * the other native calls happen outside it.
     */
    private final Object lock = new Object();

    /**
     * Copy of the Mat last passed to applyFilterToMat, taken even for ORIGINAL; applyFilterDirect
     * and applyAdjust start from it.
     */
    private Mat source;
    /**
     * Only stored and returned here; no filter call reads it.
     */
    private int level;

    /**
     * Each native filter takes input and output Mat addresses from getNativeObjAddr, plus the
     * strength given by the caller.
     */
    private static native void applyColorFilter(long input, long output, double level, boolean is16x16);

    private static native void applyWhiteFilter(long input, long output, double level, boolean is16x16);

    private static native void applyPhotocopyFilter(long input, long output, double level, boolean is16x16);

    private static native void applyBWCleanFilter(long input, long output, double level, boolean is16x16);

    private static native void applyBWFillFilter(long input, long output, double level, boolean is16x16);

    private static native void applyGrayFilter(long input, long output, double level, boolean is16x16);

    private static native void applyLightenFilter(long input, long output, double level, boolean is16x16);

    private static native void applyTextFilter(long input, long output, double level, boolean is16x16);

    /**
     * Frees native-side buffers; applyFilterToMat calls it before each filter it runs.
     */
    private static native void cleanMemory();

    private static native void rotate(long input, long output, double angle);

    /**
     * Returns null for a null Mat; otherwise returns an ARGB_8888 Bitmap of the same size, with
     * Utils premultiplying alpha.
     */
    public static Bitmap matToBitmap(Mat mat) {
        DebugLog.log("mat2Bitmap: " + mat);
        if (mat == null)
            return null;
        Bitmap bmp;
        bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bmp, true);
        return bmp;
    }

    public static FilterManager getInstance() {
        if (instance == null)
            instance = new FilterManager();
        return instance;
    }


    /**
     * Turns the quad a quarter turn clockwise to match an image rotated the same way. A point (x,
     * y) in a W by H image moves to (H - y, x), because the new width is the old height. In a
     * 100x200 image, (10, 20) becomes (180, 10). Each new corner comes from the corner before it
     * in the list, wrapping so that old corner 4 becomes new corner 1.
     */
    public static ArrayList<Point> rotateQuad(ArrayList<Point> vertices, Size imgSize) {
        double imageWidth = imgSize.height;

        Point corner1 = vertices.get(0);
        Point corner2 = vertices.get(1);
        Point corner3 = vertices.get(2);
        Point corner4 = vertices.get(3);

        Point rotatedCorner1 = new Point(imageWidth - corner4.y, corner4.x);
        Point rotatedCorner2 = new Point(imageWidth - corner1.y, corner1.x);
        Point rotatedCorner3 = new Point(imageWidth - corner2.y, corner2.x);
        Point rotatedCorner4 = new Point(imageWidth - corner3.y, corner3.x);

        ArrayList<Point> rotatedVertices = new ArrayList<>();
        rotatedVertices.add(rotatedCorner1);
        rotatedVertices.add(rotatedCorner2);
        rotatedVertices.add(rotatedCorner3);
        rotatedVertices.add(rotatedCorner4);

        return rotatedVertices;
    }

    /**
     * Returns null for a null bitmap or a failed conversion, logging the failure; Utils
     * un-premultiplies alpha.
     */
    public static Mat bitmapToMat(Bitmap bmp) {
        if (bmp == null)
            return null;
        try {
            Mat mat = new Mat();
            Utils.bitmapToMat(bmp, mat, true);
            return mat;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearState() {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The caller's Bitmap is left alone; both Mats are released once the result Bitmap exists.
     */
    public Bitmap rotateBitmap(Bitmap src, double angle) {
        clearState();
        Mat dst = new Mat();
        Mat input = bitmapToMat(src);
        rotate(input.getNativeObjAddr(), dst.getNativeObjAddr(), angle);
        input.release();
        Bitmap bmp = matToBitmap(dst);
        dst.release();
        return bmp;
    }

    public Bitmap applyFilter(Bitmap src, FilterType filterType, double intensity,
                              boolean is16x16) {
        // ORIGINAL returns the same Bitmap object. Unlike the other types, it leaves source as it
        // was, because applyFilterToMat is never reached.
        if (filterType == FilterType.ORIGINAL)
            return src;
        Mat input = bitmapToMat(src);
        // This call also replaces source with a copy of input.
        Mat dst = applyFilterToMat(input, filterType, intensity, is16x16);
        Bitmap bmp = matToBitmap(dst);
        input.release();
        dst.release();
        return bmp;
    }

    public void releaseMemory() {
        cleanMemory();
    }

    /**
     * Filters the stored source instead of an argument, without the lock, and leaves source
     * unchanged, so it can rerun other types or levels on the same base image. AUTO and
     * WHITE_COLOR both use the white filter. ORIGINAL, an empty output and a NullPointerException
     * all fall back to a Bitmap of source itself.
     */
    public Bitmap applyFilterDirect(FilterType filterType, double level, boolean is16x16) {
        Mat dst = new Mat();
        if (source == null)
            return matToBitmap(dst);
        try {
            switch (filterType) {
                case ORIGINAL:
                    break;
                case AUTO:
                    applyWhiteFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case MAGIC_COLOR:
                    applyColorFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case WHITE_COLOR:
                    applyWhiteFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case PHOTOCOPY:
                    applyPhotocopyFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case BW:
                    applyBWCleanFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case BW2:
                    applyBWFillFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case GRAY:
                    applyGrayFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case LIGHTEN:
                    applyLightenFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
                case TEXT:
                    applyTextFilter(source.getNativeObjAddr(), dst.getNativeObjAddr(), level, is16x16);
                    break;
            }
            DebugLog.log("Src filter size = " + source.size().area());
            DebugLog.log("Dst size = " + dst.size().area());

            if (dst.size().area() == 0) {
                return matToBitmap(source);
            }
            return matToBitmap(dst);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            Crashlytics.log(Log.ERROR, FilterManager.class.getSimpleName(), "NullPointerException in applyFilterDirect");
        }

        return matToBitmap(source);
    }

    /**
     * Adjusts the Mat kept by the last applyFilterToMat call; intensity runs from 0 to 100 and 50
     * leaves the image as it is. COLOR turns the hue, the others scale brightness, contrast or
     * saturation.
     */
    public Bitmap applyAdjust(AdjustType adjustType, double intensity,
                              boolean is16x16) {
        // Returns null when no source has been stored yet.
        if (source == null)
            return null;
        // Alpha is left out, so a darker or flatter page stays opaque.
        Mat dst = new Mat();
        Imgproc.cvtColor(source, dst, source.channels() == 4 ? Imgproc.COLOR_RGBA2RGB : Imgproc.COLOR_GRAY2RGB);
        // Intensity 50 gives a factor of 1.0, which leaves contrast and saturation as they are.
        double factor = intensity / 50.0;
        if (adjustType == AdjustType.BRIGHTNESS) {
            // Adds an offset of (intensity - 50) * 2.55, from about -127 to +127 over 0 to 100; on
            // 8-bit data convertTo clamps results to 0 through 255.
            dst.convertTo(dst, -1, 1.0, (intensity - 50) * 2.55);
        } else if (adjustType == AdjustType.CONTRAST) {
            // Stretches pixel values around 128, which stays fixed: intensity 75 gives a factor of
            // 1.5, so 200 becomes 1.5*200 + 128*(-0.5) = 236.
            dst.convertTo(dst, -1, factor, 128 * (1 - factor));
        } else {
            Imgproc.cvtColor(dst, dst, Imgproc.COLOR_RGB2HSV);
            ArrayList<Mat> channels = new ArrayList<>();
            Core.split(dst, channels);
            if (adjustType == AdjustType.SATURATION) {
                // Scales only the S channel; above intensity 50 it clamps at 255 on 8-bit data.
                channels.get(1).convertTo(channels.get(1), -1, factor, 0);
            } else {
                // OpenCV's hue runs from 0 to 180, so the slider's ends turn it a quarter round.
                int shift = (int) Math.round((intensity - 50) * 0.9);
                // The table adds 180 before the modulo so negative shifts stay positive: intensity
                // 100 gives a shift of 45 and maps 170 to 35, while intensity 0 gives -45 and maps
                // 10 to 145.
                Mat lut = new Mat(1, 256, CvType.CV_8U);
                for (int i = 0; i < 256; i++) {
                    lut.put(0, i, (i + shift + 180) % 180);
                }
                Core.LUT(channels.get(0), lut, channels.get(0));
            }
            Core.merge(channels, dst);
            Imgproc.cvtColor(dst, dst, Imgproc.COLOR_HSV2RGB);
        }
        // Restores an opaque alpha channel before the Bitmap conversion.
        Imgproc.cvtColor(dst, dst, Imgproc.COLOR_RGB2RGBA);
        Bitmap bmp = matToBitmap(dst);
        dst.release();
        return bmp;
    }

    public Bitmap applyFilterWithText(Mat input, FilterType filterType, double level, double textLevel, boolean is16x16) {
        // The second applyFilterToMat replaces source with a copy of this first result, so a later
        // applyAdjust or applyFilterDirect starts from the filtered image rather than from input.
        Mat dst = applyFilterToMat(input, filterType, level, is16x16);
        // The text filter runs on the first result. Either step can return its input unchanged,
        // so the caller's input Mat is kept out of the release calls below.
        Mat dst2 = applyFilterToMat(dst, FilterType.TEXT, textLevel, is16x16);
        Bitmap bmp = matToBitmap(dst2);
        if (dst != input)
            dst.release();
        if (dst2 != input)
            dst2.release();
        return bmp;
    }

    /**
     * The caller owns and must release the returned Mat; mat is not released here.
     */
    public Mat rotateMat(Mat mat, double angle) {

        clearState();
        Mat dst = new Mat();

        rotate(mat.getNativeObjAddr(), dst.getNativeObjAddr(), angle);

        return dst;
    }

    /**
     * Returns a new Mat, or the very Mat passed in for ORIGINAL, an empty native result or a
     * NullPointerException, so callers compare the result with mat before releasing either.
     */
    public Mat applyFilterToMat(Mat mat, FilterType filterType, double intensity,
                                boolean is16x16) {

        // Taken before the ORIGINAL check, so applyFilterDirect and applyAdjust see the latest
        // input whatever the type.
        source = mat.clone();

        if (filterType == FilterType.ORIGINAL) {
            return mat;
        }

        synchronized (lock) {

            DebugLog.log("apply bfery filter: " + filterType + ", level: "
                    + intensity);
            long startTime = System.currentTimeMillis();
            // Native buffers from the previous run are freed before each filter.
            cleanMemory();
            Mat dst = new Mat();

            try {
                switch (filterType) {
                    case AUTO:
                        applyWhiteFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case MAGIC_COLOR:
                        applyColorFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case WHITE_COLOR:
                        applyWhiteFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case PHOTOCOPY:
                        applyPhotocopyFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case BW:
                        applyBWCleanFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case BW2:
                        applyBWFillFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case GRAY:
                        applyGrayFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case LIGHTEN:
                        applyLightenFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                    case TEXT:
                        applyTextFilter(mat.getNativeObjAddr(), dst.getNativeObjAddr(), intensity, is16x16);
                        break;
                }
                DebugLog.log("Native process done in: " + (System.currentTimeMillis() - startTime));

                if (dst.size().area() == 0) {
                    // An empty output means the native filter produced nothing, so the input is
                    // returned in its place.
                    dst = mat;
                }

                return dst;
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                Crashlytics.log(Log.ERROR, getClass().getSimpleName(), "NullPointerException in applyFilterDirect");
            }
            return mat;
        }
    }

    /**
     * ORIGINAL runs no native filter anywhere in this class; AUTO and WHITE_COLOR run the same
     * native filter.
     */
    public enum FilterType {
        ORIGINAL, AUTO, MAGIC_COLOR, WHITE_COLOR, GRAY, PHOTOCOPY, BW, LIGHTEN, TEXT, BW2
    }

    /**
     * COLOR is the hue shift handled in applyAdjust's final branch.
     */
    public enum AdjustType {BRIGHTNESS, CONTRAST, SATURATION, COLOR}

}
