package app.ocr.text;

import android.graphics.Bitmap;

/**
 * Reads the text of a page image and reports it to the callback.
 */
public interface TextReader {
    /**
     * Returns nothing itself; the text arrives only through the callback.
     */
    void readText(Bitmap bitmap, TextCallback callback);
}
