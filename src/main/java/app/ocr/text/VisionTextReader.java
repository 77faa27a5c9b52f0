/*
 * Wraps one shared text recognizer whose single processor turns detected blocks into TextResult
 * lists. readText checks its inputs and runs a ReadTextTask, which stores the callback on the
 * processor and feeds the detector a frame whose id is the callback's request id. The processor
 * delivers results only when the frame id matches the stored callback's id. All requests share
 * that one callback slot, so a newer request replaces an older one.
 */
package app.ocr.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.Toast;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;

public class VisionTextReader implements TextReader {
  /**
   * Created on the first getInstance call and reused afterwards; activities passed in later do not
   * rebuild it.
   */
  private static VisionTextReader instance;
  TextRecognizer detector;
  TextDetectionProcessor processor;

  private VisionTextReader(Activity activity) {
    detector = new TextRecognizer.Builder(activity).build();
    processor = new TextDetectionProcessor();
    detector.setProcessor(processor);
    if (!detector.isOperational()) {
      DebugLog.log("isOperational");
      // A sticky low-storage broadcast means the recognizer's files could not be downloaded
      IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
      // With a null receiver, registerReceiver only returns the current sticky intent, or null if
      // there is none.
      boolean hasLowStorage = activity.registerReceiver(null, lowstorageFilter) != null;
      if (hasLowStorage) {
        Toast.makeText(activity, "Low Space", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Copies box, corners, language and value from the library's block into the app's result type.
   */
  static TextResult toTextResult(TextBlock textBlock) {
    TextResult result = new TextResult();
    result.setBounds(textBlock.getBoundingBox());
    result.setCorners(textBlock.getCornerPoints());
    result.setLanguage(textBlock.getLanguage());
    result.setText(textBlock.getValue());
    return result;
  }

  public static VisionTextReader getInstance(Activity activity) {
    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
    int code = availability.isGooglePlayServicesAvailable(EasyScannerApplication.getAppContext());

    // A failed availability check only shows the platform's error dialog; the reader is still
    // created and returned.
    if (code != ConnectionResult.SUCCESS) {
      Dialog dialog = availability.getErrorDialog(activity, code, 9001);
      dialog.show();
    }

    if (instance == null) {
      instance = new VisionTextReader(activity);
    }
    return instance;
  }


  public void readText(Bitmap bitmap, TextCallback callback) {

    DebugLog.log("start readText: " + bitmap);
    // Null callbacks, null bitmaps and recycled bitmaps are ignored silently, so the callback is
    // never invoked for them.
    if (callback == null || bitmap == null || bitmap.isRecycled()) {
      return;
    }

    DebugLog.log("start readText: " + bitmap.getWidth()+", "+bitmap.getHeight());
    Thread thread = new Thread(new ReadTextTask(this, callback, bitmap));
    thread.run();
  }


  public static class TextDetectionProcessor implements Detector.Processor<TextBlock> {
    TextCallback callback;

    public void setCallback(TextCallback callback) {
      this.callback = callback;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
      DebugLog.log("readText receiveDetections: " + detections.getFrameMetadata().getId() + "vs "
          + (callback == null ? null : callback.getRequestId()));
      // Only deliver results for the frame that belongs to the current callback
      if (callback == null || detections.getFrameMetadata().getId() != callback.getRequestId()) {
        return;
      }
      // Items are read by position with valueAt, so the sparse array's keys are ignored; an empty
      // array still delivers an empty list.
      SparseArray<TextBlock> items = detections.getDetectedItems();
      List<TextResult> results = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        DebugLog.log("receiveDetections: " + items.valueAt(i).getValue());
        results.add(toTextResult(items.valueAt(i)));
      }
      callback.onTextRecognized(results);
    }

    @Override
    public void release() {

    }
  }
}
