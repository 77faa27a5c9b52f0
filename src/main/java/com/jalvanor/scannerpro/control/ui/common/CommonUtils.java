/*
 * Static helpers for the UI layer: formatting a millisecond timestamp, showing a view's content
 * description as a toast just under that view, logging a Firebase item event, and reading the OCR
 * beta preference that OcrDialog uses to pick its title.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.scanner.util.SharedPrefs;

public class CommonUtils {

  /**
   * A new formatter with the default locale is built on each call, so no formatter state is shared
   * between callers; modified is in epoch milliseconds.
   */
  public static String formatDate(long modified, String format) {
    Date date = new Date(modified);
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(date);
  }

  public static void showToastNearView(Context context, View view) {
    int[] location = new int[2];
    Rect rect = new Rect();
    view.getLocationOnScreen( location);
    view.getWindowVisibleDisplayFrame( rect );
    final int viewWidth=view.getWidth();
    // x starts as the view's horizontal centre; with END gravity in left-to-right layouts the
    // offset counts from the screen's right edge, so it is flipped: on a 1080 px screen a view at
    // x 900, 100 wide, gives centre 950 and offset 130, putting the toast's right edge on that
    // centre.
    int xOffset = location[0] + viewWidth/2;
    if (ViewCompat.getLayoutDirection(view)==ViewCompat.LAYOUT_DIRECTION_LTR)
    xOffset = context.getResources().getDisplayMetrics().widthPixels - xOffset;
    Toast toast = Toast.makeText(context,view.getContentDescription(),Toast.LENGTH_SHORT);
    // Puts the toast just below the view, counted from the top of the visible frame.
    final int yOffset = location[1] + view.getHeight() - rect.top;
    toast.setGravity(Gravity.END | Gravity.TOP,xOffset,yOffset);
    toast.show();
  }

  public static void logItemEvent(FirebaseAnalytics analytics,String id,String name,String contentType,String event){
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name==null?"":name);
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
    analytics.logEvent(event, bundle);
  }

  public static boolean isOcrBetaEnabled(){
    // The preference defaults to true, so the beta title shows until it is switched off.
    return SharedPrefs.getBoolean(EasyScannerApplication.getAppContext(),"KEY_PREFERENCE_OCR_BETA",true);
  }

}
