/*
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils: Bitmap <-> Mat pixel copies,
 * done for real through Bitmap.getPixels/setPixels. A Bitmap gives an 8-bit RGBA Mat (CV_8UC4);
 * a Mat of 1, 3 or 4 channels (8-bit) becomes an ARGB_8888 Bitmap of the same size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * unPremultiplyAlpha is ignored: getPixels already gives unpremultiplied colours, which OpenCV
     * gives only when it is true.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[j++] = (byte) (c >> 16);
            rgba[j++] = (byte) (c >> 8);
            rgba[j++] = (byte) c;
            rgba[j++] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = mat.cols(), h = mat.rows(), channels = mat.channels();
        if (mat.depth() != CvType.CV_8U || bmp.getWidth() != w || bmp.getHeight() != h
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("matToBitmap: " + mat + " into " + w + "x" + h + " bitmap");
        }
        byte[] data = new byte[w * h * channels];
        Mat src = mat.isContinuous() ? mat : mat.clone();
        src.get(0, 0, data);
        int[] argb = new int[w * h];
        for (int i = 0, j = 0; i < argb.length; i++, j += channels) {
            int r = data[j] & 0xff;
            int g = channels == 1 ? r : data[j + 1] & 0xff;
            int b = channels == 1 ? r : data[j + 2] & 0xff;
            int a = channels == 4 ? data[j + 3] & 0xff : 0xff;
            argb[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
