/*
 * Animator listener that, when the animation ends, forces its view to full opacity and VISIBLE,
 * then calls the optional callback.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.animation.Animator;
import android.view.View;

class ShowAnimatorListener implements android.animation.Animator.AnimatorListener {

    final PageListActivity activity;
    final View view;
    final PageListActivity.AnimationEndListener callback;

    ShowAnimatorListener(PageListActivity activity, View view, PageListActivity.AnimationEndListener callback) {
        this.activity = activity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        if (callback != null) callback.onAnimationEnd();
    }

    /**
     * Cancel does nothing here; Android still calls onAnimationEnd afterwards, which makes the
     * view visible.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
