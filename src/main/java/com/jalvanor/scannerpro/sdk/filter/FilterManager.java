package com.jalvanor.scannerpro.sdk.filter;

import android.graphics.Bitmap;

import app.scanner.util.DebugLog;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.f_2;
import org.opencv.core.i_2;

public class FilterManager {

    /**
     * This lazy singleton is not synchronized, so two threads starting together could each create
     * an instance.
     */
    private static FilterManager instance;
    private final Object lock = new Object();

    private Mat source;
    private int level;

    private static native void applyColorFilter(long input, long output, double level, boolean is16x16);

    private static native void applyWhiteFilter(long input, long output, double level, boolean is16x16);

    private static native void applyPhotocopyFilter(long input, long output, double level, boolean is16x16);

    private static native void applyBWCleanFilter(long input, long output, double level, boolean is16x16);

    private static native void applyBWFillFilter(long input, long output, double level, boolean is16x16);

    private static native void applyGrayFilter(long input, long output, double level, boolean is16x16);

    private static native void applyLightenFilter(long input, long output, double level, boolean is16x16);

    private static native void applyTextFilter(long input, long output, double level, boolean is16x16);

    private static native void cleanMemory();

    private static native void rotate(long input, long output, double angle);

    public static Bitmap matToBitmap(Mat mat) {
        DebugLog.log("mat2Bitmap: " + mat);
        if (mat == null)
            return null;
        Bitmap bmp;
        // The bitmap size follows the Mat's columns and rows.
        bmp = Bitmap.createBitmap(mat.n(), mat.f(), Bitmap.Config.ARGB_8888);
        Utils.a(mat, bmp, true);
        return bmp;
    }

    public static FilterManager getInstance() {
        if (instance == null)
            instance = new FilterManager();
        return instance;
    }


    /**
     * Rotates the corners a quarter turn into the frame of width imageWidth: (x,y) becomes
     * (width-y, x). The indices shift by one so the corner order is kept. Four vertices are
     * required.
     */
    public static ArrayList<f_2> rotateQuad(ArrayList<f_2> vertices, i_2 imgSize) {
        double imageWidth = imgSize.b;

        f_2 corner1 = vertices.get(0);
        f_2 corner2 = vertices.get(1);
        f_2 corner3 = vertices.get(2);
        f_2 corner4 = vertices.get(3);

        f_2 rotatedCorner1 = new f_2(imageWidth - corner4.b, corner4.a);
        f_2 rotatedCorner2 = new f_2(imageWidth - corner1.b, corner1.a);
        f_2 rotatedCorner3 = new f_2(imageWidth - corner2.b, corner2.a);
        f_2 rotatedCorner4 = new f_2(imageWidth - corner3.b, corner3.a);

        ArrayList<f_2> rotatedVertices = new ArrayList<>();
        rotatedVertices.add(rotatedCorner1);
        rotatedVertices.add(rotatedCorner2);
        rotatedVertices.add(rotatedCorner3);
        rotatedVertices.add(rotatedCorner4);

        return rotatedVertices;
    }

    public static Mat bitmapToMat(Bitmap bmp) {
        if (bmp == null)
            return null;
        try {
            Mat mat = new Mat();
            Utils.a(bmp, mat, true);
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
     * Native rotation is done on the Mats; input must not be null, and both native buffers are
     * released before returning.
     */
    public Bitmap rotateBitmap(Bitmap src, double angle) {
        clearState();
        Mat dst = new Mat();
        Mat input = bitmapToMat(src);
        rotate(input.e(), dst.e(), angle);
        input.i();
        Bitmap bmp = matToBitmap(dst);
        dst.i();
        return bmp;
    }

    public Bitmap applyFilter(Bitmap src, FilterType filterType, double intensity,
                              boolean is16x16) {
        // ORIGINAL returns the same bitmap object, not a copy, so callers must not recycle it
        // separately.
        if (filterType == FilterType.ORIGINAL)
            return src;
        Mat input = bitmapToMat(src);
        Mat dst = applyFilterToMat(input, filterType, intensity, is16x16);
        Bitmap bmp = matToBitmap(dst);
        input.i();
        dst.i();
        return bmp;
    }

    public void releaseMemory() {
        cleanMemory();
    }

    /**
     * This filters the Mat kept by the last applyFilterToMat call, which may be stale, or an empty
     * bitmap if no call was made yet.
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
                    applyWhiteFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case MAGIC_COLOR:
                    applyColorFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case WHITE_COLOR:
                    applyWhiteFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case PHOTOCOPY:
                    applyPhotocopyFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case BW:
                    applyBWCleanFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case BW2:
                    applyBWFillFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case GRAY:
                    applyGrayFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case LIGHTEN:
                    applyLightenFilter(source.e(), dst.e(), level, is16x16);
                    break;
                case TEXT:
                    applyTextFilter(source.e(), dst.e(), level, is16x16);
                    break;
            }
            DebugLog.log("Src filter size = " + source.k().a());
            DebugLog.log("Dst size = " + dst.k().a());

            // An empty native output falls back to the unfiltered source.
            if (dst.k().a() == 0) {
                return matToBitmap(source);
            }
            return matToBitmap(dst);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            Crashlytics.log(6, FilterManager.class.getSimpleName(), "NullPointerException in applyFilterDirect");
        }

        return matToBitmap(source);
    }

    public Bitmap applyAdjust(AdjustType adjustType, double intensity,
                              boolean is16x16) {
        return null;
    }

    public Bitmap applyFilterWithText(Mat input, FilterType filterType, double level, double level2, boolean is16x16) {
        Mat dst = applyFilterToMat(input, filterType, level, is16x16);
        // The text filter runs on the first result. If either step returns its input unchanged,
        // the release calls below can free the caller's input Mat.
        Mat dst2 = applyFilterToMat(dst, FilterType.TEXT, level2, is16x16);
        Bitmap bmp = matToBitmap(dst2);
        dst.i();
        dst2.i();
        return bmp;
    }

    public Mat rotateMat(Mat mat, double angle) {

        clearState();
        Mat dst = new Mat();

        rotate(mat.e(), dst.e(), angle);

        return dst;
    }

    public Mat applyFilterToMat(Mat mat, FilterType filterType, double intensity,
                                boolean is16x16) {

        // This clone is taken for every call, ORIGINAL included, and replaces the previous source
        // without releasing it.
        source = mat.clone();

        if (filterType == FilterType.ORIGINAL) {
            return mat;
        }

        // The native filters share state, which cleanMemory resets, so calls are serialized on the
        // lock.
        synchronized (lock) {

            DebugLog.log("apply bfery filter: " + filterType + ", level: "
                    + intensity);
            long summ = System.currentTimeMillis();
            cleanMemory();
            Mat dst = new Mat();

            Mat dst2;
            try {
                switch (filterType) {
                    case AUTO:
                        applyWhiteFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case MAGIC_COLOR:
                        applyColorFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case WHITE_COLOR:
                        applyWhiteFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case PHOTOCOPY:
                        applyPhotocopyFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case BW:
                        applyBWCleanFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case BW2:
                        applyBWFillFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case GRAY:
                        applyGrayFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case LIGHTEN:
                        applyLightenFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                    case TEXT:
                        applyTextFilter(mat.e(), dst.e(), intensity, is16x16);
                        break;
                }
                DebugLog.log("Native process done in: " + (System.currentTimeMillis() - summ));

                dst2 = dst;
                // When the native call yields an empty Mat, the input itself is returned, so
                // callers may get back the same object they passed in.
                if (dst2.k().a() == 0) {
                    dst2 = mat;
                }

                return dst2;
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                Crashlytics.log(6, getClass().getSimpleName(), "NullPointerException in applyFilterDirect");
            }
            return mat;
        }
    }

    public enum FilterType {
        ORIGINAL, AUTO, MAGIC_COLOR, WHITE_COLOR, GRAY, PHOTOCOPY, BW, LIGHTEN, TEXT, BW2
    }

    public enum AdjustType {BRIGHTNESS, CONTRAST, SATURATION, COLOR}

}
