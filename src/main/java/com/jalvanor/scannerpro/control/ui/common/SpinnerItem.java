/*
 * Data for one spinner row; titleResId stays 0 unless assigned, so the literal title shows.
 */
package com.jalvanor.scannerpro.control.ui.common;

public class SpinnerItem {
  public int titleResId = 0;
  public int iconResId = 0;
  public String title = "";
  public SpinnerItem(String title,int iconResId) {
    this.title = title;
    this.iconResId = iconResId;
  }
}
