/*
 * Animation listener for SlidingPanel.show that mirrors SlideDownListener. The container is
 * INVISIBLE when the slide-up starts and becomes VISIBLE at the end, and the optional callback
 * then runs.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.view.View;
import android.view.animation.Animation;

class SlideUpListener implements Animation.AnimationListener {
    final SlidingPanel panel;
    final SlidingPanel.AnimationEndCallback callback;

    SlideUpListener(SlidingPanel panel, SlidingPanel.AnimationEndCallback callback) {
        this.panel = panel;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // INVISIBLE, unlike GONE, keeps the container's space in the layout while the animation
        // plays.
        panel.container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.container.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
