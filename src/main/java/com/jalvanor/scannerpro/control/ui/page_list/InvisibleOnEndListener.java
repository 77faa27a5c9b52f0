/*
 * Animator listener that makes its view INVISIBLE when the animation ends and then calls the
 * optional callback. INVISIBLE keeps the view's layout space, unlike GONE.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.animation.Animator;
import android.view.View;

class InvisibleOnEndListener implements android.animation.Animator.AnimatorListener {

    final PageListActivity activity;
    final View view;
    final PageListActivity.AnimationEndListener callback;

    InvisibleOnEndListener(PageListActivity activity, View view, PageListActivity.AnimationEndListener callback) {
        this.activity = activity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
        if (callback != null) callback.onAnimationEnd();
    }

    /**
     * A cancelled animation leaves the visibility as it is; Android still calls onAnimationEnd
     * after a cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
