/*
 * Animation listener for SlidingPanel.hide. It keeps the panel container visible while the
 * slide-down plays, then sets it GONE and runs the optional completion callback.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.view.View;
import android.view.animation.Animation;

class SlideDownListener implements Animation.AnimationListener {
    final SlidingPanel panel;
    final SlidingPanel.AnimationEndCallback callback;

    SlideDownListener(SlidingPanel panel, SlidingPanel.AnimationEndCallback callback) {
        this.panel = panel;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Forces the container visible at the start so the slide-down is seen even if the panel
        // was hidden.
        panel.container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also removes the container's space from the layout.
        panel.container.setVisibility(View.GONE);
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
