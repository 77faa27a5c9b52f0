/*
 * Converts between Android bitmaps and OpenCV matrices, and resizes bitmaps to fit inside a box
 * while keeping their aspect ratio. Both scale methods call computeScaledSize. It fits the width
 * first and switches to fitting the height when the derived height would overflow the box. The
 * conversion methods return null rather than throwing when the input is null or the OpenCV
 * conversion raises NoSuchMethodError or OutOfMemoryError. A table of page pixel sizes sits
 * alongside.
 */
package app.filter;

import android.graphics.Bitmap;

import app.scanner.util.DebugLog;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class BitmapUtils {

    /**
     * Returns the input as is when it is null or already exactly maxWidth by maxHeight. Otherwise
     * it returns a new bitmap that fits the box, scaled up or down.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || (bitmap.getWidth() == maxWidth && bitmap.getHeight() == maxHeight)) {
            return bitmap;
        }

        int[] size = computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        // A zero side keeps the original bitmap. For example, a 1000x1 image into a 100x100 box
        // gives a height of (int)(100/1000.0) = 0.
        if (size[0] > 0 && size[1] > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }
        return bitmap;

    }

    public static Bitmap matToBitmap(Mat mat) {
        if (mat == null) {
            return null;
        }

        try {
            // The destination is sized cols by rows. The true flag asks OpenCV to premultiply
            // alpha when copying.
            Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);

            Utils.matToBitmap(mat, bitmap, true);
            return bitmap;
        } catch (NoSuchMethodError | OutOfMemoryError e) {
            return null;
        }
    }

    public static Mat bitmapToMat(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            Mat mat = new Mat();

            // Here the true flag un-premultiplies alpha, the reverse of matToBitmap.
            Utils.bitmapToMat(bitmap, mat, true);
            return mat;
        } catch (NoSuchMethodError | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Each constant stores its width and height in pixels, a 1-based index and the area. The last
     * two constants are wider than tall, unlike the rest.
     */
    public enum PageSize {
        _72(360, 640, 1),
        _100(500, 888, 2),
        _120(992, 1403, 3),
        _130(1074, 1519, 4),
        _180(1487, 2103, 5),
        _200(1654, 2339, 6),
        _210(1737, 2455, 7),
        _250(2068, 2923, 8),
        _270(2233, 3157, 9),
        _290(2398, 3390, 10),
        _300(2480, 3508, 11),
        _310(2563, 3700, 12),
        _600(4961, 7016, 13),
        res8k(9921, 14031, 14),
        res16k(15360, 8640, 15),
        res32k(30720, 17280, 16),;
        private int area;
        private int index;
        private int width;
        private int height;

        private PageSize(int width,int height,int index){
            this.area=width*height;
            this.index=index;
            this.width=width;
            this.height=height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Example: a 1000x2000 image into an 800x600 box has ratio 0.5, so the width-first height is
     * 1600. That exceeds 600, so the result becomes 300x600. Casts truncate toward zero.
     */
    private static int[] computeScaledSize(int imageWidth, int imageHeight, int desWidth, int desHeight) {
        DebugLog.log("Des width = " + desWidth + " - height = " + desHeight);
        double ratio = imageWidth / (double) imageHeight;
        DebugLog.log("Raito = " + ratio);
        int[] sizeArr = new int[2];

        sizeArr[0] = desWidth;
        sizeArr[1] = (int) (desWidth / ratio);
        if (sizeArr[1] > desHeight) {
            sizeArr[0] = (int) (desHeight * ratio);
            sizeArr[1] = desHeight;
        }

        DebugLog.log("Result width = " + sizeArr[0] + " - height = " + sizeArr[1]);
        return sizeArr;
    }

    /**
     * Takes the same steps as scaleBitmap, so it also enlarges images smaller than the box.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || (bitmap.getWidth() == maxWidth && bitmap.getHeight() == maxHeight)) {
            return bitmap;
        }
        int[] size = computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        if (size[0] > 0 && size[1] > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }
        return bitmap;
    }
}
