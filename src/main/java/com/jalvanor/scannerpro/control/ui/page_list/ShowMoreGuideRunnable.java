/*
 * Shows the first tour step, which PageListGuide.showIfNeeded schedules after its delay. It checks
 * that all five bottom-bar views exist and calls onGuideShown. It then builds a one-step tour over
 * the import button, whose highlight click GuideNextClickListener handles. The tour is stored as
 * the guide's current one so that dismissGuide can close it.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuide;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideHighlight;
import com.jalvanor.scannerpro.control.ui.tourguide.TourGuideStep;

class ShowMoreGuideRunnable implements Runnable {
    final PageListGuide guide;
    final PageListGuide.GuideCallback callback;

    ShowMoreGuideRunnable(PageListGuide guide, PageListGuide.GuideCallback callback) {
        this.guide = guide;
        this.callback = callback;
    }

    @Override
    public void run() {
        View scanMore = guide.activity.findViewById(R.id.add_more);
        View importMore = guide.activity.findViewById(R.id.import_more);
        View saveBtn = guide.activity.findViewById(R.id.save);
        View shareBtn = guide.activity.findViewById(R.id.share);
        View optionsBtn = guide.activity.findViewById(R.id.more);

        // If any view is missing when the delay ends, nothing is shown and onGuideShown is not
        // called; the done flag is not set here, so a later showIfNeeded tries again.
        if (null == scanMore || null == importMore || null == saveBtn ||
                null == shareBtn || null == optionsBtn) {
            return;
        }

        if (callback != null) {
            callback.onGuideShown();
        }

        TourGuide tourGuide = TourGuide.create(guide.activity);
        tourGuide.setTrigger(TourGuide.TourGuideTrigger.CLICK);
        TourGuideStep tgs = new TourGuideStep();
        tgs.setTitle(guide.activity.getString(R.string.scan_more_pages));
        tgs.setDescription(guide.activity.getString(R.string.click_to_scan_more_pages_from_photos));
        tgs.setGravity(Gravity.TOP);
        tourGuide.addStep(tgs);

        // add highlight
        TourGuideHighlight highlight = new TourGuideHighlight();
        highlight.setCancelable(false);
        highlight.setHighlightColor(
                ContextCompat.getColor(guide.activity, R.color.dimColor));
        highlight.setOnClickListener(new GuideNextClickListener(this));
        tourGuide.setHighlight(highlight);
        // The step is attached to the import view; add_more and the other three views are only
        // checked for presence.
        tourGuide.attachTo(importMore);

        guide.guide = tourGuide;
    }
}
