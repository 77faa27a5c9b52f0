package com.jalvanor.scannerpro.control.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

import java.io.File;
import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;

/**
 * A captured page that is not saved yet. It owns three image files in the app cache: the photo to
 * crop (cropped uri), the page after the crop (original uri) and its filtered preview (thumb uri);
 * with them it keeps the crop corners, the rotation and the filter with its levels.
 */
public class ScanPage {
    private final Uri croppedUri;
    private final Uri originalUri;
    private final Uri thumbUri;
    private Size size;
    private ArrayList<Point> points;
    private int rotation = 0;
    private FilterManager.FilterType filter = FilterManager.FilterType.ORIGINAL;
    private FilterManager.FilterType colorFilter = FilterManager.FilterType.ORIGINAL;
    private int colorLevel = 50;
    private int filterLevel = 50;
    private int outputIndex = 0;
    private int contrast = 0;

    public ScanPage(Context context) {
        File dir = new File(context.getCacheDir(), "pages");
        dir.mkdirs();
        // The time keeps names apart; a page made in the same millisecond takes the next one.
        long id = System.currentTimeMillis();
        // Only the source name is checked; the three files share the id, so one free name frees
        // all three.
        while (new File(dir, id + "_source.jpg").exists()) {
            id++;
        }
        croppedUri = Uri.fromFile(new File(dir, id + "_source.jpg"));
        originalUri = Uri.fromFile(new File(dir, id + ".jpg"));
        thumbUri = Uri.fromFile(new File(dir, id + "_thumb.jpg"));
    }

    public Uri getCroppedUri() {
        return croppedUri;
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    /**
     * The size of the photo to crop as it is shown, turned by the rotation, read from its file
     * once it exists; the corners are in this size.
     */
    public Size getSize() {
        // An area of 0 means the file was missing or unreadable last time, so it is read again.
        if (size == null || size.area() == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(croppedUri.getPath(), options);
            // outWidth and outHeight are -1 when the file cannot be decoded; clamped to 0 so the
            // size is never negative.
            size = new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
        }
        // At 90 or 270 degrees the sides swap: a 3000x4000 photo reports 4000x3000.
        return rotation % 180 == 0 ? size : new Size(size.height, size.width);
    }

    /**
     * Until corners are set, the page is the whole photo: top left, top right, bottom right,
     * bottom left.
     */
    public ArrayList<Point> getPoints() {
        // The default corners are not stored, so they follow the size once the file exists.
        if (points == null) {
            Size s = getSize();
            ArrayList<Point> corners = new ArrayList<>();
            corners.add(new Point(0, 0));
            corners.add(new Point(s.width, 0));
            corners.add(new Point(s.width, s.height));
            corners.add(new Point(0, s.height));
            return corners;
        }
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }

    /**
     * A quarter turn clockwise; four turns come back to 0.
     */
    public void rotate() {
        // For example 270 plus 90 wraps to 0.
        rotation = (rotation + 90) % 360;
    }

    public int getRotation() {
        return rotation;
    }

    public FilterManager.FilterType getFilter() {
        return filter;
    }

    public FilterManager.FilterType getColorFilter() {
        return colorFilter;
    }

    public int getColorLevel() {
        return colorLevel;
    }

    public int getFilterLevel() {
        return filterLevel;
    }

    public int getOutputIndex() {
        return outputIndex;
    }

    public int getContrast() {
        return contrast;
    }

    public void setFilter(FilterManager.FilterType filter) {
        this.filter = filter;
    }

    public void setColorFilter(FilterManager.FilterType colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void setColorLevel(int colorLevel) {
        this.colorLevel = colorLevel;
    }

    public void setFilterLevel(int filterLevel) {
        this.filterLevel = filterLevel;
    }

    /**
     * The cropped page before any filter.
     */
    public Bitmap loadOriginalBitmap() {
        return BitmapFactory.decodeFile(originalUri.getPath());
    }

    /**
     * The page at full size: the photo turned by the rotation, cut along the corners and
     * filtered; a text filter lies over its colour filter.
     */
    public Bitmap renderPage() {
        // Null when the source file is missing or cannot be decoded.
        Bitmap photo = BitmapFactory.decodeFile(croppedUri.getPath());
        if (photo == null) {
            return null;
        }
        Mat mat = BitmapUtils.bitmapToMat(photo);
        // Recycled once converted; only the Mat is used after this.
        photo.recycle();
        FilterManager manager = FilterManager.getInstance();
        if (rotation != 0) {
            Mat turned = manager.rotateMat(mat, rotation);
            mat.release();
            mat = turned;
        }
        Mat page = PaperDetector.perspectiveTransform(mat,
                PaperDetector.scalePoints(getPoints(), getSize(), mat.size()), mat.size());
        mat.release();
        // Set on the shared manager before filtering, so both filter passes use this page's output
        // level.
        manager.setLevel(outputIndex);
        // Only a text filter gets the colour pass first; any other filter acts on the cut page
        // alone.
        if (filter == FilterManager.FilterType.TEXT) {
            page = manager.applyFilterToMat(page, colorFilter, colorLevel, false);
        }
        Mat result = manager.applyFilterToMat(page, filter, filterLevel, false);
        Bitmap bitmap = BitmapUtils.matToBitmap(result);
        result.release();
        return bitmap;
    }
}
