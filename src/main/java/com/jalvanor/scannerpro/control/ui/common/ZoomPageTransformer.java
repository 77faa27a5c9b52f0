package com.jalvanor.scannerpro.control.ui.common;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvanor.scannerpro.R;

/**
 * Shrinks pages to at least 90% while they slide and fades the border with distance.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {
  @Override
  public void transformPage(View page, float position) {
    int pageWidth = page.getWidth();
    int pageHeight = page.getHeight();

    // Pages beyond one width off screen are left as they are.
    if (position < -1) { // [-Infinity,-1)
      // This page is way off-screen to the left.
    } else if (position <= 1) { // [-1,1]
      // Modify the default slide transition to shrink the page as well
      float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));
      float vertMargin = pageHeight * (1 - scaleFactor) / 2;
      float horzMargin = pageWidth * (1 - scaleFactor) / 2;
      if (position < 0) {
        // Moves the shrunk page back towards the centre, offset by half the vertical margin.
        page.setTranslationX(horzMargin - vertMargin / 2);
      } else {
        page.setTranslationX(-horzMargin + vertMargin / 2);
      }

      // Scale the page down (between 0.9 and 1)
      page.setScaleX(scaleFactor);
      page.setScaleY(scaleFactor);

      final View mimage = page.findViewById(R.id.border);
      if (mimage != null) {
        // The border is fully transparent on the centred page and opaque one page away.
        mimage.setAlpha(Math.abs(position));
      }
    }
  }
}
