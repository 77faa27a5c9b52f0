/*
 * Runs a first-use tour over the page list's bottom bar, highlighting one button at a time.
 * showIfNeeded posts ShowMoreGuideRunnable, which highlights the import button, and showSaveGuide,
 * showShareGuide and showMoreGuide each highlight another button. Every step stores its TourGuide
 * in guide. A click on a step's highlight closes it and calls that step's GuideCallback method.
 * Only showMoreGuide sets the saved done flag, so showIfNeeded starts the tour again each time
 * until showMoreGuide has passed its view checks.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuide;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideHighlight;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideStep;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

public class PageListGuide {
    public interface GuideCallback {
        void onGuideShown();

        void onGuideAddDone();

        void onGuideCopyDone();

        void onGuideShareDone();

        void onGuideMoreDone();

        void onGuideSaveDone();
    }

    // initial delay
    final int delayMs = 1000;
    final int altDelayMs = 1500;

    /**
     * Key of the saved boolean that stops the automatic start; it is read with false as the
     * default and set only by showMoreGuide.
     */
    private final String prefKey = "PAGE_LIST_GUIDE_KEY";

    /**
     * When this is null, every show method returns at once.
     */
    Activity activity;

    /**
     * The tour guide most recently shown, written by each show step including
     * ShowMoreGuideRunnable; null until the first step appears.
     */
    TourGuide guide;

    public PageListGuide(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if no step has been shown yet; otherwise dismisses the most recently stored
     * guide.
     */
    public void dismissGuide() {
        DebugLog.log("Close tourguide");
        if (guide != null) {
            guide.dismiss();
        }
    }

    /**
     * Schedules the first step after delayMs, 1000 ms, unless the done flag is already set; with a
     * null activity nothing is scheduled.
     */
    public void showIfNeeded(GuideCallback callback) {
        if (activity == null) {
            return;
        }

        if (!SharedPrefs.getBoolean(activity, prefKey, false)) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread; the views are looked up only when the delay
            // ends.
            new Handler().postDelayed(new ShowMoreGuideRunnable(this, callback), delayMs);
        }
    }

    public void showMoreGuide(GuideCallback callback) {
        if (activity == null) {
            return;
        }

        View scanMore = activity.findViewById(R.id.add_more);
        View importMore = activity.findViewById(R.id.import_more);
        View saveBtn = activity.findViewById(R.id.save);
        View shareBtn = activity.findViewById(R.id.share);
        View optionsBtn = activity.findViewById(R.id.more);

        // All five bottom-bar views must exist even though only the options button gets the
        // highlight; if one is missing, the step is skipped without notice and the done flag stays
        // unset.
        if (null == scanMore || null == importMore || null == saveBtn ||
                null == shareBtn || null == optionsBtn) {
            return;
        }

        // The previous guide is closed before guide is overwritten, because guide can track only
        // one.
        dismissGuide();

        TourGuide tourGuide = TourGuide.create(activity);
        tourGuide.setTrigger(TourGuide.TourGuideTrigger.CLICK);
        TourGuideStep tgs = new TourGuideStep();
        tgs.setTitle(activity.getString(R.string.and_more));
        tgs.setDescription(activity.getString(R.string.upload_print_pdf_preview_etc));
        tgs.setGravity(Gravity.TOP);
        tourGuide.addStep(tgs);

        // add highlight
        TourGuideHighlight highlight = new TourGuideHighlight();
        highlight.setCancelable(false);
        highlight.setHighlightColor(
                ContextCompat.getColor(activity, R.color.dimColor));
        // Clicking the highlight closes this guide and calls onGuideMoreDone, then onGuideAddDone.
        highlight.setOnClickListener(new MoreGuideClickListener(this, callback));
        tourGuide.setHighlight(highlight);
        tourGuide.attachTo(optionsBtn);

        guide = tourGuide;

        // Marks the tour as seen, so later showIfNeeded calls schedule nothing; the flag is
        // written as soon as this step is shown, not when it is clicked.
        SharedPrefs.setBoolean(activity, prefKey, true);
    }

    /**
     * Highlights the save button with the same view checks and guide replacement as showMoreGuide,
     * but leaves the done flag unchanged; its highlight click calls onGuideShareDone.
     */
    public void showSaveGuide(GuideCallback callback) {
        if (activity == null) {
            return;
        }

        View scanMore = activity.findViewById(R.id.add_more);
        View importMore = activity.findViewById(R.id.import_more);
        View saveBtn = activity.findViewById(R.id.save);
        View shareBtn = activity.findViewById(R.id.share);
        View optionsBtn = activity.findViewById(R.id.more);

        if (null == scanMore || null == importMore || null == saveBtn ||
                null == shareBtn || null == optionsBtn) {
            return;
        }

        dismissGuide();

        TourGuide tourGuide = TourGuide.create(activity);
        tourGuide.setTrigger(TourGuide.TourGuideTrigger.CLICK);
        TourGuideStep tgs = new TourGuideStep();
        tgs.setTitle(activity.getString(R.string.save));
        tgs.setDescription(activity.getString(R.string.click_to_save_this_doc_to_pdf_or_image));
        tgs.setGravity(Gravity.TOP);
        tourGuide.addStep(tgs);

        // add highlight
        TourGuideHighlight highlight = new TourGuideHighlight();
        highlight.setCancelable(false);
        highlight.setHighlightColor(
                ContextCompat.getColor(activity, R.color.dimColor));
        highlight.setOnClickListener(new SaveGuideClickListener(this, callback));
        tourGuide.setHighlight(highlight);
        tourGuide.attachTo(saveBtn);

        guide = tourGuide;
    }

    /**
     * Highlights the share button the same way; its highlight click calls onGuideCopyDone, and the
     * done flag again stays unchanged.
     */
    public void showShareGuide(GuideCallback callback) {
        if (activity == null) {
            return;
        }

        View scanMore = activity.findViewById(R.id.add_more);
        View importMore = activity.findViewById(R.id.import_more);
        View saveBtn = activity.findViewById(R.id.save);
        View shareBtn = activity.findViewById(R.id.share);
        View optionsBtn = activity.findViewById(R.id.more);

        if (null == scanMore || null == importMore || null == saveBtn ||
                null == shareBtn || null == optionsBtn) {
            return;
        }

        dismissGuide();

        TourGuide tourGuide = TourGuide.create(activity);
        tourGuide.setTrigger(TourGuide.TourGuideTrigger.CLICK);
        TourGuideStep tgs = new TourGuideStep();
        tgs.setTitle(activity.getString(R.string.share));
        tgs.setDescription(activity.getString(R.string.click_to_share_this_doc_via_email_sms_etc));
        tgs.setGravity(Gravity.TOP);
        tourGuide.addStep(tgs);

        // add highlight
        TourGuideHighlight highlight = new TourGuideHighlight();
        highlight.setCancelable(false);
        highlight.setHighlightColor(
                ContextCompat.getColor(activity, R.color.dimColor));
        highlight.setOnClickListener(new ShareGuideClickListener(this, callback));
        tourGuide.setHighlight(highlight);
        tourGuide.attachTo(shareBtn);

        guide = tourGuide;
    }
}
