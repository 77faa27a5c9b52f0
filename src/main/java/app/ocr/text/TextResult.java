/*
 * Mutable holder for one recognized text block: its text, language, bounding box and corner
 * points, filled in through setters.
 */
package app.ocr.text;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

public class TextResult implements TextBlock {
  String text;
  String language;
  Rect bounds;
  Point[] corners;

  public String getText() {
    // Null or empty text yields an empty string; anything else is returned trimmed.
    return TextUtils.isEmpty(text) ? "" : text.trim();
  }

  public void setBounds(Rect rect) {
    bounds = rect;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setCorners(Point[] points) {
    corners = points;
  }

  public void setText(String text) {
    this.text = text;
  }
}
