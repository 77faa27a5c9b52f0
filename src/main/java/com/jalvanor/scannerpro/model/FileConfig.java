/*
 * Holds the settings saved with a node (rotation, flip, filter, colour adjustments, crop points,
 * tags, page number, name, note) as public fields that start at zero or empty. ProjectImporter
 * fills them from JSON and ScanNode passes them to saveConfig.
 */
package com.jalvanor.scannerpro.model;

import java.util.ArrayList;

public class FileConfig {
    public int rotate = 0;
    public int flip = 0;
    public int filterMode = 0;
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public ArrayList<Vec2D> cropPoints = new ArrayList<Vec2D>();
    public ArrayList<String> tags = new ArrayList<String>();
    public int nPage = 0;
    public String name = "";
    public String note = "";

    public static class Vec2D {
        public int x, y;

        public Vec2D() {
        }

        public Vec2D(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
