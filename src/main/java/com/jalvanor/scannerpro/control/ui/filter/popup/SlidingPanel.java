/*
 * Base for bottom panels that slide in and out of a RelativeLayout container. show and hide load
 * the slide_up or slide_down animation, attach SlideUpListener or SlideDownListener, and start it
 * on the container. Subclasses must assign context and container before either is called, since
 * neither is set here. The visible flag changes as soon as an animation starts, not when it ends,
 * so isVisible reports the target state.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

public abstract class SlidingPanel {
    public interface AnimationEndCallback {
        void onComplete();
    }

    /**
     * Starts true, so a newly built panel counts as shown before any call to show.
     */
    protected boolean visible = true;
    protected Context context;
    protected RelativeLayout container;

    public abstract void onShow();
    public abstract void onHide();
    public abstract void onRelease();

    public void hide(AnimationEndCallback callback) {
        visible = false;
        Animation hideAnim = AnimationUtils.loadAnimation(EasyScannerApplication.getAppContext(), R.anim.slide_down);
        hideAnim.setAnimationListener(new SlideDownListener(this, callback));
        container.startAnimation(hideAnim);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show(AnimationEndCallback callback) {
        visible = true;
        Animation slideAnim = AnimationUtils.loadAnimation(EasyScannerApplication.getAppContext(), R.anim.slide_up);
        slideAnim.setAnimationListener(new SlideUpListener(this, callback));
        container.startAnimation(slideAnim);
    }
}
