/*
 * Holds the settings for one tour guide step: its target, text, colors, entry animation, gravity
 * and whether it can be cancelled. The setters return the step so calls can be chained.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

public class TourGuideStep {
    public ViewGroup container;
    public View.OnClickListener clickListener;
    public int targetId;
    /**
     * Title and description default to empty strings rather than null.
     */
    public String title = "";
    public String description = "";
    public int backgroundColor = Color.parseColor("#3498db");
    public int textColor = Color.parseColor("#FFFFFF");
    /**
     * Each step gets its own animation instance, which the constructor then configures.
     */
    public Animation animation = new AlphaAnimation(0f, 1f);
    public boolean cancelable;
    public int gravity;
    /** Kept with the step; 51 is the result code GuideStepListener handles. */
    public int requestCode;

    public TourGuideStep() {
        // A one-second fade from transparent to opaque with a bounce; fill-after keeps the view
        // opaque once it ends.
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new BounceInterpolator());
        // Steps can be cancelled unless setCancelable(false) is called.
        cancelable = true;
        // -1 marks that no target view id is set.
        targetId = -1;
        gravity = Gravity.CENTER;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public TourGuideStep setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TourGuideStep setDescription(String description) {
        this.description = description;
        return this;
    }

    public TourGuideStep setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TourGuideStep setTitle(String title) {
        this.title = title;
        return this;
    }

    public TourGuideStep setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
