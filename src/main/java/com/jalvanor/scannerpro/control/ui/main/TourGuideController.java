package com.jalvanor.scannerpro.control.ui.main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuide;

/**
 * Controller for Tour Guide in MainActivity
 */
public class TourGuideController {

    Activity activity;
    TourGuide tourGuide;
    /**
     * The guide is posted one second later, giving the layout time to place the anchor.
     */
    final int delayMillis = 1000;
    private final String guideKey = "MAIN_GUIDE_KEY";

    public interface TourGuideCallback {
        /**
         * Callback when Guide is self tapped
         * Tapping on others doesn't fire
         */
        void onGuideTapped();
    }

    /**
     * Close Guide if it is showing
     */
    public void closeGuide() {
        DebugLog.log("Close tour guide");
        if (tourGuide != null) {
            tourGuide.dismiss();
        }
    }

    /**
     * Constructor
     *
     * @param activity host activity
     */
    public TourGuideController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Show Guide
     *
     * @param callback optional callback
     */
    public void showGuide(TourGuideCallback callback) {
        if (activity == null) {
            return;
        }

        // Stops when the guide has already been shown, using the same key that TourGuideRunnable
        // writes.
        if (SharedPrefs.getBoolean(activity, guideKey, false)) {
            return;
        }

        View anchor = this.activity.findViewById(R.id.addFABContainer);
        if (anchor == null) {
            return;
        }

        // The Handler is bound to the calling thread's looper, so showGuide must be called from a
        // looper thread, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new TourGuideRunnable(this, callback, anchor), delayMillis);
    }
}
