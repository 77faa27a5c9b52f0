/*
 * Smooths a grayscale image and widens its bright regions ahead of line detection.
 */
package com.jalvanor.scannerpro.sdk.docscanner;

import java.math.MathContext;
import java.math.RoundingMode;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Preprocesses an image before document edge detection.
 */

public class ImagePreprocessor {

    private static Scalar GREEN = new Scalar(0, 255, 0);
    static Scalar WHITE = new Scalar(255, 255, 255);
    static Scalar RED = new Scalar(255, 0, 0);
    static Scalar PINK = new Scalar(255, 51, 153);
    private static Scalar BLUE = new Scalar(0, 0, 255);
    private static MathContext mathContext = new MathContext(200, RoundingMode.HALF_UP);

    /**
     * morphSize is the median aperture, which OpenCV requires to be odd. The dilation then uses a
     * kernelSize square. src is left as it is, and the result goes into a new Mat.
     */
    public static Mat preprocess(Mat src, int morphSize, int kernelSize) {
        Mat dest = new Mat();
        Imgproc.medianBlur(src, dest, morphSize);
        Imgproc.dilate(dest, dest,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(kernelSize, kernelSize)));
        return dest;
    }

}
