package com.jalvanor.scannerpro.control.ui.tourguide;

import android.graphics.Color;
import android.view.View;

/**
 * The dimmed overlay of a tour guide: its colour, whether a tap outside the highlighted view
 * closes the guide, and the listener a tap on the highlighted view reaches.
 */
public class TourGuideHighlight {
    /**
     * ARGB black at alpha 0x99 (153 of 255, about 60%), so the screen stays visible under the dim.
     */
    public int highlightColor = Color.parseColor("#99000000");
    /**
     * True by default: a tap outside the hole closes the guide unless this is set to false.
     */
    public boolean cancelable = true;
    public View.OnClickListener clickListener;

    public TourGuideHighlight setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }

    public TourGuideHighlight setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TourGuideHighlight setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }
}
