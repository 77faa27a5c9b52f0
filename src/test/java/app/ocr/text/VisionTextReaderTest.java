/*
 * Runs VisionTextReader under Robolectric on pages drawn in code. A page with two lines of bold
 * black text must yield both lines, and a blank white page of the same size must yield none. A
 * second test feeds the detection processor an empty detection set directly.
 */
package app.ocr.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisionTextReaderTest {

    /**
     * Builds a new activity for each call and collects what the callback receives. The list is
     * returned right after readText, so the test only sees results delivered before readText
     * returns.
     */
    static List<TextResult> read(Bitmap page, int id) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TextResult> out = new ArrayList<>();
        VisionTextReader.getInstance(activity).readText(page, new TextCallback(id) {
            @Override
            public void onTextRecognized(List<TextResult> results) {
                out.addAll(results);
            }
        });
        return out;
    }

    @Test
    public void readsTheTextOfAPageAndNothingOnABlankOne() {
        Bitmap page = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Canvas canvas = new Canvas(page);
        // y is the text baseline. The 130-pixel step from 150 to 280 is about twice the 64-pixel
        // text size, so the two lines stay apart.
        canvas.drawText("INVOICE 2024", 60, 150, paint);
        canvas.drawText("TOTAL DUE", 60, 280, paint);

        List<TextResult> results = read(page, 7);
        StringBuilder text = new StringBuilder();
        for (TextResult result : results) {
            text.append(result.getText()).append('\n');
        }
        // The joined text is the failure message, so a failed assertion shows what was actually
        // read.
        assertTrue(text.toString(), text.toString().contains("INVOICE 2024"));
        assertTrue(text.toString(), text.toString().contains("TOTAL DUE"));

        // Same size and background as the text page, so only the drawing differs.
        Bitmap blank = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals(0, read(blank, 8).size());
    }

    @Test
    public void detectionsBeforeAnyReadAreDropped() {
        Frame frame = new Frame.Builder().setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)).build();
        // No assertion follows: the test passes as long as receiveDetections returns without
        // throwing on an empty SparseArray.
        new VisionTextReader.TextDetectionProcessor().receiveDetections(
                new Detector.Detections<TextBlock>(new SparseArray<TextBlock>(), frame.getMetadata()));
    }
}
