package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

/**
 * Handler that does nothing, so a view takes the clicks that would otherwise reach views beneath
 * it.
 */
class NoOpClickListener2 implements View.OnClickListener {
    final LiveCameraFragment fragment;

    NoOpClickListener2(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // do nothing
    }
}
