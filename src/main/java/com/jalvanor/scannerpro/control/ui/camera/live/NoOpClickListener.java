/*
 * An empty click handler. Attaching it makes the loading overlay absorb taps, so the controls
 * underneath can't be pressed.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final LiveCameraFragment fragment;

    NoOpClickListener(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

    }
}
