/*
 * Holds the editing state of one page: the source URI, a preview bitmap, corners with the size
 * they were measured in, the effect and level with an optional pending effect, and the rotation
 * and flip flags. The rotate and flip methods change the preview, make it the processor's source
 * and return it with the effects. Export reloads the full photo, warps it by the scaled corners,
 * applies the same effects and replays the rotation and flips. Export yields a bitmap only after
 * setImage, setCorners and setBitmap.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

import app.filter.BitmapUtils;
import app.filter.EffectProcessor;
import app.filter.EffectProcessor.FilterType;
import app.scanner.core.filter.ImageTransforms;
import app.filter.PaperDetector;
import app.filter.ScanFilter;
import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

public class EffectModel {
    public int action = -1;
    public String note = null;

    public String caption = null;

    public boolean deleteOriginal = true;
    /**
     * Size of the image the corners were measured on; export maps the corners from this space.
     */
    public Size size = new Size();

    public int cacheId = -1;
    public String documentId;
    public String pageId;
    private FilterType effect = null;
    /**
     * Second effect, run with no level on the result of effect; setEffect clears it.
     */
    private FilterType pendingEffect = null;
    private int level;
    /**
     * Degrees added up by rotate; 360 or -360 wraps to 0, so four calls with 90 give 90, 180, 270,
     * then 0.
     */
    private int rotation = 0;
    private Bitmap bitmap;
    private ArrayList<Point> corners;
    /**
     * Flips counted as made after the whole rotation; each quarter turn in rotate swaps the two.
     */
    private boolean flippedHorizontal = false;
    private boolean flippedVertical = false;
    Uri imageUri;
    private Context context;
    private Uri outputUri;
    private int cpuCores;

    public EffectModel(Context context) {

        this.context = context;
        this.cpuCores = SharedPrefs.getInt(context, "KEY_CPU_CORES", 2);
        // Starts with no effect, rotation or flips; level starts at 0, and bitmap and corners at
        // null.
        reset();
    }

    /**
     * Turns the working bitmap 90 degrees and feeds it to the processor; returns it with the
     * current effect.
     */
    public Bitmap rotate(int angle, EffectProcessor processor) {
        if (processor == null) return null;
        // angle only feeds the rotation that export replays; the preview below turns by a fixed 90
        // on each call.
        rotation += angle;
        if (Math.abs(rotation) == 360) rotation = 0;

        // swap flip horizontal and flip vertical
        boolean temp = flippedHorizontal;
        flippedHorizontal = flippedVertical;
        flippedVertical = temp;

        bitmap = ImageTransforms.rotate(bitmap, 90);
        processor.setSource(bitmap);

        // For COLOR2 the ScanFilter gets -1 after each new source, before processing; a processor
        // that isn't a ScanFilter only prints the cast error. The flip methods and export repeat
        // this step.
        if (effect == FilterType.COLOR2) {
            try {
                DebugLog.log("COLOR2: ini export");
                ((ScanFilter) processor).setEffectValue(-1);
                DebugLog.log("COLOR2: done ini export");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return applyCurrent(processor);
    }

    Bitmap exportCurrent(EffectProcessor processor) {
        // Loads the full photo at the application's page size, so the export is built from it and
        // not from the preview.
        Bitmap photo = loadBitmap(EasyScannerApplication.getPageSize());
        return export(processor, photo);
    }

    Bitmap export(EffectProcessor processor, Bitmap photo) {

        DebugLog.log("export: " + processor);
        DebugLog.log("export: " + photo);
        DebugLog.log("export: " + corners);
        DebugLog.log("export: " + bitmap);

        // Returns null unless a photo was loaded and both corners and a preview bitmap have been
        // set.
        if (processor == null || photo == null || corners == null || bitmap == null) {
            return null;
        }

        Mat mat = BitmapUtils.bitmapToMat(photo);

        // Corners live in the space of size; scalePoints moves them into the photo's dimensions,
        // and the warp keeps the photo's size.
        mat = PaperDetector.perspectiveTransform(mat, PaperDetector.scalePoints(corners, size, mat.size()),
                mat.size());

        processor.setSource(BitmapUtils.matToBitmap(mat));
        if (effect == FilterType.COLOR2) {
            try {
                DebugLog.log("COLOR2: ini export");
                ((ScanFilter) processor).setEffectValue(-1);
                DebugLog.log("COLOR2: done ini export");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        DebugLog.log("Export with config: " + effect + " - " + pendingEffect + " - " + rotation + " - " + flippedHorizontal + " - " + flippedVertical + " - " + level);

        // The flags hold the flips made after the whole turn (rotate swaps them), so the turn
        // comes first.
        Bitmap result = ImageTransforms.rotate(applyCurrent(processor), rotation);
        // Mirrors on crossed axes commute, so the order here does not change the result; both
        // together equal a half turn.
        if (flippedHorizontal) result = ImageTransforms.flipHorizontal(result);
        if (flippedVertical) result = ImageTransforms.flipVertical(result);
        return result;
    }

    /**
     * The processor's source with the chosen effect at its level, then, as the preview shows it,
     * a pending text mode (no level) on that result.
     */
    private Bitmap applyCurrent(EffectProcessor processor) {
        Bundle args = new Bundle();
        args.putInt("ARG_EFFECT_VALUE", level);
        Bitmap result = processor.process(effect == null ? FilterType.NONE : effect, args);
        if (pendingEffect == null) return result;
        // This leaves the effected bitmap as the processor's source, which is why every caller
        // sets a fresh source before applying.
        processor.setSource(result);
        return processor.process(pendingEffect, null);
    }

    /**
     * Blocks on Glide's synchronous get, so it must run off the main thread; skipping the memory
     * cache makes each call decode anew. A failed load prints the error and returns null.
     */
    public Bitmap loadBitmap(BitmapUtils.PageSize size) {
        DebugLog.log("loadBitmap: " + imageUri);

        if (imageUri == null || size == null) return null;

        Bitmap bitmap = null;
        try {
            RequestBuilder<Bitmap> resource = Glide.with(EasyScannerApplication.getAppContext())
                    .asBitmap();
            resource.load(imageUri);
            resource.apply(RequestOptions.skipMemoryCacheOf(true));
            bitmap = resource.into(size.getWidth(), size.getHeight()).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("load new with target dpi and auto save to cache");
        if (bitmap != null) {
            DebugLog.log("Load bitmap successfully with width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
        }
        return bitmap;
    }

    public ArrayList<Point> getCorners() {
        return corners;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        this.bitmap = bitmap;
    }

    public void setImage(Uri path, boolean deleteOriginal) {
        this.imageUri = path;
        this.deleteOriginal = deleteOriginal;
    }

    public void setPendingEffect(FilterType effect) {
        this.pendingEffect = effect;
    }

    /**
     * Picking an effect drops any pending one, while setPendingEffect keeps effect and level so
     * the pending one stacks on top.
     */
    public void setEffect(FilterType effect, int level) {
        this.pendingEffect = null;
        this.level = level;
        this.effect = effect;
    }

    /**
     * corners must be in the coordinates of size; the same list is kept, so later changes by the
     * caller show here.
     */
    public void setCorners(ArrayList<Point> corners, Size size) {
        this.corners = corners;
        this.size = size;
    }

    /**
     * Resets the cache id, recycles the bitmap and, on background threads, deletes the source if
     * it is to be deleted and, if asked, clears the image cache.
     */
    public void recycle(boolean clearCache) {
        DebugLog.log("Recycle photo");
        cacheId = -1;
        if (bitmap != null) bitmap.recycle();

        // Without an image URI nothing is deleted and the caches are left alone.
        if (imageUri == null) {
            return;
        }
        if (deleteOriginal) {
            new Thread(new DeletePhotoRunnable(this)).start();
        }
        if (clearCache) {
            new Thread(new ClearGlideCacheRunnable(this)).start();
            // Memory clearing runs on the calling thread, as Glide requires the main thread for
            // it, while disk clearing goes to a new thread.
            Glide.get(EasyScannerApplication.getAppContext()).clearMemory();
        }
    }

    public int getFlipState() {
        // Encodes the flags as 0 none, 1 horizontal only, 2 vertical only, 3 both.
        if (flippedHorizontal && !flippedVertical) return 1;
        else if (!flippedHorizontal && flippedVertical) return 2;
        else if (flippedHorizontal) return 3;
        return 0;
    }

    public Bitmap flipHorizontal(EffectProcessor processor) {
        if (processor == null) return null;
        // Mirrors the preview directly and toggles the flag; no swap is needed, since export
        // replays the flag after the rotation.
        flippedHorizontal = !flippedHorizontal;
        bitmap = ImageTransforms.flipHorizontal(bitmap);
        processor.setSource(bitmap);
        if (effect == FilterType.COLOR2) {
            try {
                DebugLog.log("COLOR2: ini export");
                ((ScanFilter) processor).setEffectValue(-1);
                DebugLog.log("COLOR2: done ini export");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return applyCurrent(processor);
    }

    public void saveBitmap(EffectProcessor processor, Bitmap scaled) {

        if (outputUri == null) return;

        FileOutputStream outStream = null;
        try {
            // The JPEG at quality 100 comes from exportCurrent, the full photo. An IOException is
            // only logged, and the finally block closes the stream again, ignoring any error.
            outStream = new FileOutputStream(new File(outputUri.getPath()));
            final Bitmap exported = exportCurrent(processor);
            exported.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();

        } catch (IOException e) {
            DebugLog.log("Cannot write to " + outputUri);
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
            }
        }
    }

    public Bitmap flipVertical(EffectProcessor processor) {
        if (processor == null) return null;
        flippedVertical = !flippedVertical;
        bitmap = ImageTransforms.flipVertical(bitmap);
        processor.setSource(bitmap);
        if (effect == FilterType.COLOR2) {
            try {
                DebugLog.log("COLOR2: ini export");
                ((ScanFilter) processor).setEffectValue(-1);
                DebugLog.log("COLOR2: done ini export");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return applyCurrent(processor);
    }

    public FilterType getEffect() {
        return effect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void reset() {
        // Clears the effects, rotation and flips; level, bitmap, corners and URIs are kept.
        effect = null;
        pendingEffect = null;
        rotation = 0;
        flippedVertical = false;
        flippedHorizontal = false;
    }
}
