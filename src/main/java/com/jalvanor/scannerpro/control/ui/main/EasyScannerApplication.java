/*
 * Application subclass that holds process-wide statics: the app context, a CPU-derived thread
 * count, the stored camera preview pages, a shared EffectModel, and four handlers, each on its own
 * HandlerThread. Each handler and the EffectModel are created on their first request and reused
 * after that. onCreate must run before getEffectProcessor, because that call passes in the context
 * that onCreate stores. The page size is read fresh from the quality setting on each call.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDexApplication;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils.PageSize;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.common.CpuUtils;
import com.jalvanor.scannerpro.control.ui.effect.EffectModel;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;

import java.util.ArrayList;

/**
 * The Application container holding shared handlers, context and helpers
 */
public class EasyScannerApplication extends MultiDexApplication {
    /**
     * Lazily created handlers. Tasks posted to one of them run one after another, in order, on
     * that handler's own thread.
     */
    static Handler backgroundHandler;
    static Handler saveFileHandler, saveThumbOriginalHandler, saveFileOriginalHandler;
    /**
     * A shallow copy of the list passed to setCameraPhotos; null until that method is first
     * called.
     */
    static ArrayList<ScanPage> cameraPhotos; // Store preview camera images
    /**
     * Upper bound applied to cpuCoreCount in onCreate.
     */
    private final int MAX_CORE = 6;
    private static Context appContext;
    /**
     * Not the raw core count: onCreate scales the count by 4 and caps it at MAX_CORE.
     */
    private static int cpuCoreCount;
    private static EffectModel effectProcessor;

    /**
     * Get background handler of the background thread for other purpose
     */
    public static Handler getBackgroundHandler() {
        // The first call starts a thread named "background". Later calls reuse its looper.
        if (backgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }

        return backgroundHandler;
    }

    /**
     * Store a copy of the camera pages for preview
     */
    public static void setCameraPhotos(ArrayList<ScanPage> photos) {
        // ArrayList.clone copies the list but not the ScanPage objects, so later add or remove
        // calls on the caller's list do not reach this copy.
        cameraPhotos = (ArrayList<ScanPage>) photos.clone();
    }

    /** Lowers the calling worker thread to background priority before long work. */
    public static void prepareBackgroundTask() {
        // Only the thread that calls this is lowered, so it must run on the worker itself.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Get Cpu Core Count
     */
    public static int getCpuCoreCount() {
        return cpuCoreCount;
    }

    /**
     * Turns quality setting 4, 3, 2 and 1 into page size 300, 250, 210 and 180. Any other value,
     * for example 0, falls back to 210.
     */
    public static PageSize getPageSize() {
        int quality = SettingActivity.getQuality();
        DebugLog.log("Auto quality setting: " + quality);
        switch (quality) {
            case 4:
                return PageSize._300;
            case 3:
                return PageSize._250;
            case 2:
                return PageSize._210;
            case 1:
                return PageSize._180;
            default:
                return PageSize._210;
        }
    }

    /**
     * Get original camera image for preview
     */
    public static ArrayList<ScanPage> getCameraPhotos() {
        return cameraPhotos;
    }

    /**
     * Get the shared EffectModel, created on first use
     */
    public static EffectModel getEffectProcessor() {
        // Created with the app context. After releaseEffectProcessor, the next call builds a new
        // one.
        if (effectProcessor == null) {
            effectProcessor = new EffectModel(getAppContext());
        }

        return effectProcessor;
    }

    /**
     * Get handler of the "savefile" thread
     */
    public static Handler getSaveFileHandler() {
        if (saveFileHandler == null) {
            HandlerThread thread = new HandlerThread("savefile");
            thread.start();
            saveFileHandler = new Handler(thread.getLooper());
        }

        return saveFileHandler;
    }

    /**
     * Get SaveFileOriginalHandler for saving original image
     */
    public static Handler getSaveFileOriginalHandler() {
        if (saveFileOriginalHandler == null) {
            HandlerThread thread = new HandlerThread("mSaveFileOriginalHandler");
            thread.start();
            saveFileOriginalHandler = new Handler(thread.getLooper());
        }

        return saveFileOriginalHandler;
    }

    /**
     * Get SetThumbOriginalHandler for thumbnail
     */
    public static Handler getThumbnailHandler() {
        if (saveThumbOriginalHandler == null) {
            HandlerThread thread = new HandlerThread("savethumboriginal");
            thread.start();
            saveThumbOriginalHandler = new Handler(thread.getLooper());
        }

        return saveThumbOriginalHandler;
    }

    /**
     * Release the shared EffectModel
     */
    public static void releaseEffectProcessor() {
        // Reads the field once. recycle(true) runs only when an instance exists, and the field is
        // then cleared.
        EffectModel processor = effectProcessor;
        if (processor != null) {
            processor.recycle(true);
            effectProcessor = null;
        }
    }

    @Override
    public void onCreate() {
        // The native library is loaded before anything else in startup runs.
        System.loadLibrary("jalvanor-lib");
        super.onCreate();
        appContext = getApplicationContext();

        cpuCoreCount = CpuUtils.getCoreCount();

        // Example: 1 core gives 4; 2 cores give 8, which the cap cuts to 6.
        cpuCoreCount *= 4;
        if (cpuCoreCount > MAX_CORE) {
            cpuCoreCount = MAX_CORE;
        }

        DebugLog.log("CPU cores = " + cpuCoreCount);
    }
}
