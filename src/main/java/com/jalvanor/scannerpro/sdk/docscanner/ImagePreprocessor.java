package com.jalvanor.scannerpro.sdk.docscanner;

import java.math.MathContext;
import java.math.RoundingMode;

import org.opencv.core.Mat;
import org.opencv.core.h_2;
import org.opencv.core.i_2;
import org.opencv.imgproc.Imgproc;

/**
 * Preprocesses an image before document edge detection.
 */

public class ImagePreprocessor {

    private static h_2 GREEN = new h_2(0, 255, 0);
    static h_2 WHITE = new h_2(255, 255, 255);
    static h_2 RED = new h_2(255, 0, 0);
    static h_2 PINK = new h_2(255, 51, 153);
    private static h_2 BLUE = new h_2(0, 0, 255);
    private static MathContext mathContext = new MathContext(200, RoundingMode.HALF_UP);

    public static Mat preprocess(Mat src, int morphSize, int kernelSize) {
        // The morphology step writes in place on dest, so src is never modified.
        Mat dest = new Mat();
        Imgproc.b(src, dest, morphSize);
        // 0 selects a rectangular structuring element
        Imgproc.a(dest, dest,
                Imgproc.a(0, new i_2(kernelSize, kernelSize)));
        return dest;
    }

}
