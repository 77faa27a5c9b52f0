package app.scanner.core.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns and mirrors bitmaps for the effect screen. Each call returns a new bitmap; a null input
 * gives null.
 */
public class ImageTransforms {

    /**
     * Positive degrees turn clockwise on screen. The result is sized to the turned bounds, so
     * 100x50 turned by 90 gives 50x100.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        if (bitmap == null) {
            return null;
        }
        // Filter true smooths pixels where the matrix turns or scales them.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
