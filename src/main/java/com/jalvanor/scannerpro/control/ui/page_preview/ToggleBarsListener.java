package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.jalvanor.scannerpro.control.ui.common.OnItemSelectedListener;

/**
 * Page-tap listener that slides the toolbar and page counter off screen or back into place, then
 * flips barsHidden.
 */
class ToggleBarsListener implements OnItemSelectedListener {
    final PagePreviewActivity owner;

    ToggleBarsListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(View view, int pos) {
        if (this.owner.barsHidden) {
            // Showing moves both bars back to their layout position with a decelerating curve.
            this.owner.toolbar.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator()).start();
            this.owner.pageNumberContainer.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            // Moves the toolbar up by its bottom edge; at the top of its parent with bottom 168,
            // that is -168, which is just enough to hide it.
            this.owner.toolbar.animate().translationY(-this.owner.toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            // Moves the counter down by its bottom coordinate, which carries it below the screen
            // edge.
            this.owner.pageNumberContainer.animate().translationY(this.owner.pageNumberContainer.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        }
        // Tracks the requested state, not the animation's end, so quick taps reverse an animation
        // that is still running.
        this.owner.barsHidden = !this.owner.barsHidden;
    }
}
