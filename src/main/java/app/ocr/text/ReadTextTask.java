/*
 * Submits one bitmap to the owning reader's text detector as a frame tagged with the callback's
 * request id.
 */
package app.ocr.text;

import android.graphics.Bitmap;

import com.google.android.gms.vision.Frame;

class ReadTextTask implements Runnable {
  final VisionTextReader owner;
  final TextCallback callback;
  final Bitmap bitmap;

  ReadTextTask(VisionTextReader owner, TextCallback callback, Bitmap bitmap) {
    this.owner = owner;
    this.callback = callback;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // The callback is installed first so the processor holds it, and its id, when this frame's
    // detections arrive.
    owner.processor.setCallback(callback);
    Frame.Builder frameBuilder = new Frame.Builder();
    frameBuilder.setBitmap(bitmap);
    frameBuilder.setId(callback.getRequestId());
    frameBuilder.setRotation(0);
    Frame frame = frameBuilder.build();
    owner.detector.receiveFrame(frame);
  }
}
