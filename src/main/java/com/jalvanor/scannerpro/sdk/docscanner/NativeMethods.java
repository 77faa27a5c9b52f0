/*
 * Locates a document's four corners in a bitmap. detectDocument turns the bitmap gray, shrinks it
 * to a width taken from native parameters, blurs and dilates it, and runs OpenCV's line segment
 * detector. It then passes the segments to the native find, and validateCorners may replace the
 * returned corners with the whole image. The parameters are fetched from native code once and kept
 * in shared static state.
 */
package com.jalvanor.scannerpro.sdk.docscanner;

import android.graphics.Bitmap;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.MatOfFloat4;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class NativeMethods {

    /**
     * A value of -1 in slot 0 means the parameters are not yet loaded. Slot 0 is the working
     * width, slots 1 to 8 feed the line detector, and slots 9 and 10 feed the preprocessing.
     */
    private static double[] params = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    public static native float[] find(int width, int height, int mask_width, int mask_height, int mask_size, int line_count, float[] segments);

    public static native void getParams(double[] native_params);

    /**
     * Reads corners as bottom-left, bottom-right, top-right, top-left, matching
     * getFullImageVertices, so the box spans the outer left and right x and the top and bottom y.
     * The detection is kept only if it covers at least 30% of the image and width/height is at
     * most 0.85: 800x1000 in a 1000x1400 bitmap gives 0.57 and 0.8 and is kept, while 900x1000
     * gives 0.9 and falls back to the full image.
     */
    private static ArrayList<Point> validateCorners(Bitmap bitmap, ArrayList<Point> corners) {
        // Validate A4 Document
        double a = corners.get(3).x;
        double b = corners.get(2).x;
        double c = corners.get(1).x;
        double d = corners.get(0).x;

        double e = corners.get(3).y;
        double f = corners.get(0).y;
        double g = corners.get(1).y;
        double h = corners.get(2).y;

        double doc_width = Math.abs(Math.max(b, c) - Math.min(a, d));
        double doc_height = Math.abs(Math.max(f, g) - Math.min(e, h));

        double ratio = doc_width * doc_height / (bitmap.getWidth() * bitmap.getHeight());
        double w_h = doc_width / doc_height;

        if (ratio < 0.3 || w_h > 0.85) {
            DebugLog.log("validateA4Doc --> full crop: areaRatio = " + ratio + " - docRatio = " + w_h);
            return getFullImageVertices(bitmap);
        } else {
            return corners;
        }
    }

    /**
     * Corners of the whole bitmap in the order validateCorners reads.
     */
    private static ArrayList<Point> getFullImageVertices(Bitmap bitmap) {
        ArrayList<Point> list = new ArrayList<>();
        Point first = new Point(0, bitmap.getHeight());
        Point second = new Point(bitmap.getWidth(), bitmap.getHeight());
        Point third = new Point(bitmap.getWidth(), 0);
        Point fourth = new Point(0, 0);
        list.add(first);
        list.add(second);
        list.add(third);
        list.add(fourth);
        return list;
    }

    public static ArrayList<Point> detectDocument(Bitmap bitmap) {
        // Loaded lazily on the first call; later calls reuse the cached values.
        if (params[0] < 0)
            getParams(params);

        int SIZE = (int) params[0];
        Mat color = BitmapUtils.bitmapToMat(bitmap);
        // Returns null when the bitmap cannot be converted.
        if (color == null)
            return null;

        Mat gray = new Mat();
        Imgproc.cvtColor(color, gray,
                color.type() == CvType.CV_8UC4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
        color.release();
        int width = gray.cols(), height = gray.rows();
        // The height keeps the aspect ratio in integer math: a working width of 500 turns
        // 2000x3000 into 500x750.
        int resized_width = (int) params[0], resized_height = resized_width * height / width;

        Mat resized = new Mat();
        Imgproc.resize(gray, resized, new Size(resized_width, resized_height), 0.0, 0.0, Imgproc.INTER_AREA);
        gray.release();

        Mat blurred = ImagePreprocessor.preprocess(resized, (int) params[9], (int) params[10]);
        resized.release();
        resized = blurred;

        MatOfFloat4 lines = new MatOfFloat4();
        Imgproc.createLineSegmentDetector(
                (int) params[1],
                params[2],
                params[3],
                params[4],
                params[5],
                params[6],
                params[7],
                (int) params[8]).detect(resized, lines);

        ArrayList<Point> corners = new ArrayList<>();
        if (lines.empty()) {
            // Nothing detected: use the whole image
            resized.release();
            corners.add(new Point(0, height));
            corners.add(new Point(width, height));
            corners.add(new Point(width, 0));
            corners.add(new Point(0, 0));
            return validateCorners(bitmap, corners);
        }

        float[] segments = lines.toArray();

        // Each segment is four floats: x1, y1, x2, y2.
        int line_count = segments.length / 4;
        // With a working width of 500, the mask size is 62.
        int mask_size = SIZE / 8;
        float[] res = find(width, height, resized.cols(), resized.rows(), mask_size,
                line_count, segments);
        resized.release();

        // find's result is read as four x,y pairs in the corner order validateCorners expects.
        for (int i = 0; i < 4; i++)
            corners.add(new Point(res[2 * i], res[2 * i + 1]));

        return validateCorners(bitmap, corners);
    }
}
