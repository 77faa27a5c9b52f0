/*
 * Turns a bitmap into filtered variants (colour-enhanced, gray, adaptive black-and-white, a
 * lightness/saturation "magic" look, eroded text styles, and a masked blend) with OpenCV.
 * setSource converts the bitmap into sourceMat, and process splits that matrix's rows into `cores`
 * bands. Each band goes to its own thread running an EffectMatTask, which is given this filter,
 * its band index, the band height, the filter type, a shared output array and the bundle. The
 * filled array is stacked back together and turned into a bitmap. Effect strengths come from
 * Bundle integers that default to 10 and are measured against the midpoint defaultValue of 50;
 * magicThreshold is cached per source and cleared by setSource.
 */
package app.filter;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ScanFilter implements EffectProcessor {
    /**
     * Passed as the "style" level to computeBlurSize by toBlackWhite, so the adaptive block size
     * is about 0.36 of the image's longer side.
     */
    final int baseSize = 90;
    /**
     * Number of horizontal bands and threads in processInParallel; getInstance replaces the
     * default 2 with the device core count.
     */
    int cores = 2;
    /**
     * Set by setSource, released and cleared by reset, and read by process and processInParallel.
     */
    Mat sourceMat;
    int defaultValue = 50;
    /**
     * Last positive value given to setEffectValue, reused when it is called with zero or less.
     */
    int lastEffectValue = defaultValue;
    Mat bwResult;
    static ScanFilter instance;
    /**
     * Cached Otsu level for the lightness channel; -1 means it has not been measured for the
     * current source.
     */
    double magicThreshold = -1;

    public ScanFilter() {
    }

    private static double toUnsigned(byte value) {
        // Masks the sign bits so that byte -1 compares as 255 rather than as a negative number.
        return 0xFF & value;
    }

    /**
     * Maps a 0 to 100 level to an odd kernel size of at least 3, e.g. 1000x800 at level 90:
     * 1000*0.9*0.4 = 360, which is even and becomes 361.
     */
    private int computeBlurSize(Size imageSize, float style) {
        // style is a level from 0 to 100
        float baseSize = (float) Math.max(imageSize.width, imageSize.height);
        DebugLog.log("Blur size: " + imageSize.width + ", " + imageSize.height + " - level = " + style);
        int size = (int) (baseSize * (style / 100) * 0.4f);
        if (size <= 1) {
            size = 3;
        }
        if (size % 2 == 0) {
            size += 1;
        }
        DebugLog.log("Blur size: " + size);
        return size;
    }

    /**
     * Null passes through; the pixel data is written with premultiplied alpha.
     */
    private static Bitmap matToBitmap(Mat mat) {
        if (mat == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap, true);
        return bitmap;
    }

    /**
     * Works in place on single-channel 8-bit mats only: pixels above threshold become 255 and the
     * rest are left unchanged. A multi-channel mat is returned as it was.
     */
    private static Mat applyThreshold(int threshold, int upperLimit, Mat mat) {
        if (mat.channels() > 1) {
            return mat;
        }
        byte[] pixels = new byte[(int) mat.size().area()];
        mat.get(0, 0, pixels);
        int i = 0;
        while (true) {
            if (i >= pixels.length)
                break;
            if (toUnsigned(pixels[i]) > threshold) {
                // The byte -1 is 0xFF, i.e. 255.
                pixels[i] = -1;
            }
            i += 1;
        }
        mat.put(0, 0, pixels);
        return mat;
    }

    /**
     * Filter types not listed here, including COLOR2, return the input untouched.
     */
    Mat applyEffect(EffectProcessor.FilterType filterType, Mat mat, Bundle bundle) {
        switch (filterType) {
            case COLOR:
                return toColor(mat, bundle);
            case GRAY:
                return toGray(mat, bundle);
            case BW:
                return toBlackWhite(mat, bundle);
            case MAGIC:
                return toMagic(mat, bundle);
            case TEXT1:
                return toText1(mat, bundle);
            case TEXT2:
                return toText2(mat, bundle);
            case TEXT3:
                return toText3(mat, bundle);
            case TEXT4:
                return toText4(mat, bundle);
            default:
                return mat;
        }
    }

    final Mat applyEffectWithMask(EffectProcessor.FilterType filterType, Mat source,
                                  Mat mask, Bundle bundle) {
        switch (filterType) {
            case COLOR2:
                return blendWithMask(source, mask, bundle);
            default:
                return source;
        }
    }

    private Mat toBlackWhite(Mat source, Bundle bundle) {
        // Maps the effect value to the adaptiveThreshold constant with integer division: 10 gives
        // i=40 and j=0, 50 gives j=10, and 90 gives i=-40 and j=30.
        int i = defaultValue - getEffectValue(bundle);
        // constant subtracted by the adaptive threshold
        int j = 10;
        if (i >= 0) {
            j = 10 - Math.abs(i) / 4;
        } else {
            j = 10 + Math.abs(i) / 2;
        }
        boolean bwInv = false;
        if (bundle == null) {
            bwInv = false;
        } else {
            bwInv = bundle.getBoolean("ARG_BW_INV", false);
        }

        Mat gray = null;
        try {
            gray = new Mat();
            Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY);
            Mat blurred = new Mat();
            Imgproc.GaussianBlur(gray, blurred, new Size(0, 0), 3);
            // Unsharp step: the result is gray minus half the blurred image, which sharpens edges
            // before thresholding.
            Core.addWeighted(gray, 1.0, blurred, -0.5, 0, gray);

            // The output is single-channel. If any step throws, the original multi-channel source
            // is returned instead.
            Imgproc.adaptiveThreshold(gray, gray, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C, bwInv ? Imgproc.THRESH_BINARY_INV : Imgproc.THRESH_BINARY, computeBlurSize(source.size(), baseSize), j);
            return gray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Masked pixels receive the contrast-enhanced image and all other pixels are white. Unlike the
     * other filters, a failure here yields null.
     */
    private Mat blendWithMask(Mat source, Mat mask, Bundle bundle) {
        if (mask == null) {
            return source;
        }
        try {
            Mat enhanced = enhanceContrast(source, bundle);
            Mat result = new Mat(enhanced.size(), enhanced.type());
            // For 8-bit data, adding 255 saturates every channel to 255, so the uninitialised
            // canvas becomes white.
            Core.add(result, Scalar.all(255), result);
            enhanced.copyTo(result, mask);
            return result;
        } catch (Exception e) {
            // fall through and report failure with null
        }
        return null;
    }

    public static ScanFilter getInstance() {
        if (instance == null) {
            instance = new ScanFilter();
            // The core count is applied only when the instance is first created.
            instance.setThreadCount(EasyScannerApplication.getCpuCoreCount());
        }
        return instance;
    }

    private static Mat bitmapToMat(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat, true);
        return mat;
    }

    private Mat processInParallel(EffectProcessor.FilterType filterType, Bundle bundle) {
        if (sourceMat == null) {
            return null;
        }

        DebugLog.log("Number of cores = " + cores);
        // Band height uses integer division, e.g. 1000 rows and 3 cores give 333.
        int i = sourceMat.rows() / this.cores;
        Mat[] concatMat = new Mat[cores];

        List<Thread> threads = new ArrayList<>();
        try {
            // run processing
            for (int j = 0; j < this.cores; j += 1) {
                // All threads are built before any is started. The shared concatMat array and the
                // band index j are handed to each task.
                threads.add(new Thread(new EffectMatTask(this, j, i, filterType, concatMat, bundle)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Thread thread : threads) {
            thread.start();
        }
        // wait for all threads finish
        for (Thread thread : threads) {
            try {
                // An interrupted join is logged, and the remaining threads are still joined.
                thread.join();
            } catch (InterruptedException e) {
                DebugLog.log("Thread " + thread.getId() + " has been interrupted");
                e.printStackTrace();
            }
        }
        DebugLog.log("Check bitmap valid " + concatMat);
        // fall back to the source if any part has not been produced
        for (Mat mat : concatMat) {
            // A missing band makes the method return the stored source object itself, so process
            // then yields the unfiltered image.
            if (mat == null) {
                return sourceMat;
            }
        }
        DebugLog.log("Concat bitmap");
        // concat arrays
        Mat result = new Mat();
        // Bands are stacked in index order; vconcat needs them to share column count and type.
        Core.vconcat(Arrays.asList(concatMat), result);
        return result;
    }

    /**
     * Change the image to color
     */
    private Mat toColor(Mat source, Bundle bundle) {
        return enhanceColor(source, bundle);
    }

    /**
     * Change the image to gray
     */
    private Mat toGray(Mat source, Bundle bundle) {
        // The enhanced colour image is reduced to one 8-bit channel.
        Mat gray = new Mat();

        Imgproc.cvtColor(this.enhanceColor(source
                , bundle), gray, Imgproc.COLOR_BGR2GRAY);

        return gray;
    }

    /**
     * Filter magic image.
     */
    private Mat toMagic(Mat source, Bundle bundle) {
        // in magic filter, value is brightness, value 2 is saturation
        int brightness = getEffectValue(bundle);
        // Both values default to 10 when absent, well below the midpoint of 50.
        int saturation = getSecondaryValue(bundle);
        Mat hlsMat = new Mat();
        // convert to HLS color space
        Imgproc.cvtColor(source, hlsMat, Imgproc.COLOR_BGR2HLS);
        List<Mat> channels = new ArrayList<>();
        Core.split(hlsMat, channels);
        Mat lightness = channels.get(1);
        Mat sat = channels.get(2);

        // adjust threshold of lightness
        if (magicThreshold <= 0) {
            // Otsu runs once per source, and the result is reused on later calls. A computed level
            // of 0 keeps the check true, so it is measured again next time.
            magicThreshold = Imgproc.threshold(lightness, new Mat(), 0, 255, Imgproc.THRESH_OTSU);
        }
        int threshold = (int) magicThreshold;
        // base threshold on brightness

        int thresValue = threshold + (brightness - defaultValue) / 2;
        DebugLog.log("magic thres L = " + thresValue);
        // Lightness above the level is pushed to full white in place, since lightness is a view
        // into channels.
        applyThreshold(thresValue, 240, lightness);

        // adjust saturation ( for magic only )
        double satAmp = 2 + (saturation - defaultValue) / 20;
        DebugLog.log("magic thres S = " + satAmp + " - saturate: " + saturation);
        // convertTo saturates scaled values at 255.
        sat.convertTo(sat, -1, satAmp);

        Core.merge(channels, hlsMat);

        // convert back to BGR
        Imgproc.cvtColor(hlsMat, hlsMat, Imgproc.COLOR_HLS2BGR);
        return hlsMat;
    }

    // shifts hue, saturation and lightness in HLS space by the effect value
    private Mat enhanceColor(Mat source, Bundle bundle) {
        // Shifts are integer arithmetic on value minus 50. At 80 (30): hue +2, saturation +45,
        // lightness +50. At 10 (-40): hue -2, saturation -60, lightness +20.
        int changedValue = getEffectValue(bundle) - defaultValue;
        Mat copy = source.clone();
        Mat hlsImage = new Mat();

        if (copy.type() == CvType.CV_8UC4) {
            Imgproc.cvtColor(copy, hlsImage, Imgproc.COLOR_BGRA2BGR);
        }
        Imgproc.cvtColor(copy, hlsImage, Imgproc.COLOR_BGR2HLS);
        List<Mat> list = new ArrayList<>();
        Core.split(hlsImage, list);
        Mat hueMat = list.get(0);
        Mat satMat = list.get(2);
        Mat brightMat = list.get(1);
        hueMat.convertTo(hueMat, -1, 1, changedValue / 15);
        satMat.convertTo(satMat, -1, 1, 3 * changedValue / 2);
        double brightAmp = changedValue < 0 ? 20 : 5 + 3 * changedValue / 2;
        brightMat.convertTo(brightMat, -1, 1, brightAmp);
        Mat mergedMat = new Mat();
        Core.merge(list, mergedMat);
        Mat rgbMat = new Mat();
        Imgproc.cvtColor(mergedMat, rgbMat, Imgproc.COLOR_HLS2BGR);
        return rgbMat;
    }

    // shifts hue and saturation and raises the value channel in HSV space
    private Mat enhanceContrast(Mat source, Bundle bundle) {
        // At effect value 80 (i=30): hue +6 and saturation +60. The value channel always gains 10.
        int i = getEffectValue(bundle) - defaultValue;
        Mat copy = source.clone();
        Mat hsvMat = new Mat();
        if (copy.type() == CvType.CV_8UC4) {
            Imgproc.cvtColor(copy, hsvMat, Imgproc.COLOR_BGRA2BGR);
        }
        Imgproc.cvtColor(copy, hsvMat, Imgproc.COLOR_BGR2HSV);
        List<Mat> channels = new ArrayList<>();
        Core.split(hsvMat, channels);
        Mat hueMat = channels.get(0);
        Mat satMat = channels.get(1);
        Mat valueMat = channels.get(2);
        hueMat.convertTo(hueMat, -1, 1, i / 5);
        satMat.convertTo(satMat, -1, 1, i * 2);
        valueMat.convertTo(valueMat, -1, 1, 10);

        Mat mergedMat = new Mat();
        Core.merge(channels, mergedMat);
        Mat bgrMat = new Mat();
        Imgproc.cvtColor(mergedMat, bgrMat, Imgproc.COLOR_HSV2BGR);

        return bgrMat;
    }

    /**
     * Erosion takes the minimum over the kernel, so dark strokes widen. Each TEXT level uses a
     * kernel and its transpose, with TEXT4 the largest at 4x5 then 5x4.
     */
    private Mat toText1(Mat source, Bundle bundle) {
        Mat result = new Mat();

        Imgproc.erode(source, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(1, 2)));
        Imgproc.erode(result, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(2, 1)));

        return result;
    }

    private Mat toText2(Mat source, Bundle bundle) {
        Mat result = new Mat();

        Imgproc.erode(source, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(2, 3)));
        Imgproc.erode(result, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(3, 2)));
        return result;
    }

    private Mat toText3(Mat source, Bundle bundle) {
        Mat result = new Mat();

        Imgproc.erode(source, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(3, 4)));
        Imgproc.erode(result, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(4, 3)));
        return result;
    }

    private Mat toText4(Mat source, Bundle bundle) {
        Mat result = new Mat();

        Imgproc.erode(source, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(4, 5)));
        Imgproc.erode(result, result, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(5, 4)));
        return result;
    }

    public int getEffectValue(Bundle bundle) {
        if (bundle != null) {
            // Without ARG_EFFECT_VALUE the level is 10.
            return bundle.getInt("ARG_EFFECT_VALUE", 10);
        }
        return 10;
    }

    @Override
    public Bitmap process(FilterType filterType, Bundle bundle) {
        // Returns null until setSource has supplied an image.
        if (sourceMat == null) {
            return null;
        }
        return matToBitmap(processInParallel(filterType, bundle));
    }

    @Override
    public void reset() {
        // The mat is released and the field cleared, so a later process call without setSource
        // gives null.
        if (sourceMat != null) {
            sourceMat.release();
            sourceMat = null;
        }
    }

    @Override
    public void setThreadCount(int cores) {
        // Used as the divisor and thread count in processInParallel.
        this.cores = cores;
    }

    @Override
    public void setSource(Bitmap bitmap) {
        // A null bitmap is ignored, and the previous source and cached threshold stay as they
        // were.
        if (bitmap != null) {
            sourceMat = bitmapToMat(bitmap);
            // the magic threshold belongs to the image it was measured on
            magicThreshold = -1;
        }
    }

    public int getSecondaryValue(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt("ARG_EFFECT_VALUE_2", 10);
        }
        return 10;
    }

    public void setEffectValue(int value) {
        // Zero or negative reuses the last value, which starts at 50.
        if (value <= 0) {
            value = lastEffectValue;
        } else {
            lastEffectValue = value;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_EFFECT_VALUE", value);
        // The result is always inverted black-and-white, kept in bwResult rather than returned.
        bundle.putBoolean("ARG_BW_INV", true);
        bwResult = processInParallel(FilterType.BW, bundle);
    }
}
