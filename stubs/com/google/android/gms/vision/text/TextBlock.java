/*
 * Stand-in for Google Play services' vision TextBlock (Play services is a host program on the
 * phone and can't be had here): one block of recognized text with its bounds.
 */
package com.google.android.gms.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

public class TextBlock {
    private final String value;
    private final Rect bounds;

    TextBlock(String value, Rect bounds) {
        this.value = value;
        this.bounds = bounds;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return bounds;
    }

    public Point[] getCornerPoints() {
        return new Point[] {new Point(bounds.left, bounds.top), new Point(bounds.right, bounds.top),
                new Point(bounds.right, bounds.bottom), new Point(bounds.left, bounds.bottom)};
    }

    /**
     * Fixed here; Play services gives the detected language.
     */
    public String getLanguage() {
        return "en";
    }
}
