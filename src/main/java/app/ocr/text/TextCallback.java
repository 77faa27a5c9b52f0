/*
 * Receives recognized text for the request whose id, fixed at construction, matches the detected
 * frame's id.
 */
package app.ocr.text;

import java.util.List;

public abstract class TextCallback {
  int requestId;

  public TextCallback(int id) {
    requestId = id;
  }

  public int getRequestId() {
    return requestId;
  }

  public abstract void onTextRecognized(List<TextResult> results);
}
