/*
 * Removes the given layout from its parent when the animation it listens to ends; the start and
 * repeat events are ignored.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class HoleAnimationListener implements Animation.AnimationListener {
    final FrameLayoutWithHole hole;
    final FrameLayout layout;

    HoleAnimationListener(FrameLayoutWithHole hole, FrameLayout layout) {
        this.hole = hole;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ViewGroup) layout.getParent()).removeView(layout);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
