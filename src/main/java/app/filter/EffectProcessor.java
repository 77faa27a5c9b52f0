/*
 * Contract for filtering a source bitmap with one of the listed filter types, using a settable
 * number of threads, and for resetting state.
 */
package app.filter;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface EffectProcessor {

  enum FilterType {
    AUTO,
    NONE,
    COLOR,
    COLOR2,
    MAGIC,
    GRAY,
    BW,
    TEXT1,
    TEXT2,
    TEXT3,
    TEXT4
  }

  void setThreadCount(int threadCount);

  void setSource(Bitmap source);

  Bitmap process(FilterType filter, Bundle bundle);

  void reset();
}
