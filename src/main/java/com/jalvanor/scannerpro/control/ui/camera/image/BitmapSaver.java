/*
 * Helpers for camera images. getLastEffect maps a filter name stored in the default shared
 * preferences to an EffectProcessor.FilterType. saveBitmap writes a bitmap as a full-quality JPEG
 * to the path of a file URI. The class also holds two static OpenCV Mat buffers.
 */
package com.jalvanor.scannerpro.control.ui.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;

import app.filter.EffectProcessor;
import app.scanner.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.core.Mat;

public class BitmapSaver {
    static Mat matBuffer1 = new Mat();
    static Mat matBuffer2 = new Mat();

    /**
     * Matches the stored string against each enum value's toString, using "BW0" when nothing is
     * stored; a name that matches no value returns COLOR2.
     */
    public static EffectProcessor.FilterType getLastEffect(Context context) {
        String lastEffectString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("KEY_PREF_LAST_EFFECT", "BW0");
        DebugLog.log("Last effect: " + lastEffectString);
        for (EffectProcessor.FilterType f: EffectProcessor.FilterType.values()) {
            if (f.toString().equals(lastEffectString))
                return f;
        }
        return EffectProcessor.FilterType.COLOR2;
    }

    public static void saveBitmap(Bitmap bitmap, Uri fileUri) {
        // Null or recycled bitmaps are skipped without any signal; the caller can't tell a skip or
        // a failure from success.
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream fout = null;
            try {
                // Only the URI's path is used, so the URI must point to a local file.
                fout = new FileOutputStream(new File(fileUri.getPath()));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on the path where compress threw before the first close;
                // closing an already closed stream again has no effect.
                try {
                    if (null != fout) {
                        fout.close();
                    }
                } catch (IOException e) {

                }
            }
        }
    }

}
