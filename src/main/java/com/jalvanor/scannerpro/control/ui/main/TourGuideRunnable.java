/*
 * Builds a single tour-guide step with a highlight over the given anchor and attaches it. It then
 * stores the guide on the controller, where closeGuide can reach it, and writes the flag that
 * makes the controller skip the guide afterwards. TourGuideController.showGuide posts this
 * runnable one second after the screen starts.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuide;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideHighlight;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideStep;

/**
 * Show Tour Guide as candidate step 1
 */
class TourGuideRunnable implements Runnable {

    final TourGuideController controller;
    final TourGuideController.TourGuideCallback callback;
    final View anchor;

    /**
     * Constructor
     *
     * @param controller TourGuideController
     * @param callback   optional
     */
    TourGuideRunnable(TourGuideController controller, TourGuideController.TourGuideCallback callback,
                      View anchor) {
        this.controller = controller;
        this.callback = callback;
        this.anchor = anchor;
    }

    @Override
    public void run() {

        // The guide is built with the controller's activity, which showGuide has already checked
        // is not null.
        TourGuide tourGuide = TourGuide.create(controller.activity);
        tourGuide.setTrigger(TourGuide.TourGuideTrigger.CLICK);

        TourGuideStep step = new TourGuideStep();
        step.setTitle(controller.activity.getString(R.string.halo));
        step.setDescription(controller.activity.getString(R.string.start_scanning));
        // Above the button, so the text leaves the button free for the tap
        step.setGravity(Gravity.TOP);
        // With the step and the highlight both not cancelable, the highlight click listener is the
        // way the guide ends.
        step.setCancelable(false);
        step.setRequestCode(51);
        tourGuide.addStep(step);

        TourGuideHighlight highlight = new TourGuideHighlight();
        highlight.setCancelable(false);
        highlight.setHighlightColor(ContextCompat
                .getColor(controller.activity, R.color.dimColor));
        // A tap on the highlight closes the guide and forwards the tap to the callback, which may
        // be null.
        highlight.setOnClickListener(new TourGuideClickListener(this));

        //add highlight to guide
        tourGuide.setHighlight(highlight);

        // The flag written below uses the literal "MAIN_GUIDE_KEY". That must match the
        // controller's guideKey, or the guide will show again on each launch.
        tourGuide.attachTo(anchor);
        controller.tourGuide = tourGuide;

        //write guide flag
        SharedPrefs.setBoolean(controller.activity, "MAIN_GUIDE_KEY", true);
    }
}
