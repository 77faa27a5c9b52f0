/*
 * Restarts the stored animation on the activity's addFabMenu whenever a watched animation ends.
 * Attaching the listener to that same animation makes it loop, and start and repeat events are
 * ignored.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.animation.Animation;

class LoopAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;
    final Animation animation;

    LoopAnimationListener(MainActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.addFabMenu.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
