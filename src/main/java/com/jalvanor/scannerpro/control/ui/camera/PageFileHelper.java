package com.jalvanor.scannerpro.control.ui.camera;

import android.net.Uri;
import android.os.Environment;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;

/**
 * Where captured pages are written: JPEG files in the app's external pictures folder, which
 * FilterService empties once a scan's pages are saved.
 */
public class PageFileHelper {

    public static Uri createPageUri(String id) {
        // The pictures folder under the app's external files folder.
        File dir = EasyScannerApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The id is the file name, so the same id gives the same uri and later writes replace that
        // page.
        return Uri.fromFile(new File(dir, id + ".jpg"));
    }
}
