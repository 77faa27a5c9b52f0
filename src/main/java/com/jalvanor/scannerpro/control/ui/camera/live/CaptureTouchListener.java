/*
 * Drives the capture button by touch: pressing shows the selected icon, and releasing restores the
 * normal icon and asks the fragment to take a picture.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvanor.scannerpro.R;

class CaptureTouchListener implements View.OnTouchListener {


    final LiveCameraFragment fragment;

    CaptureTouchListener(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ImageView captureButton = fragment.captureButton;
                if (captureButton != null) {
                    captureButton.setImageResource(R.drawable.ic_camera_selected);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                ImageView captureButton = fragment.captureButton;
                if (captureButton != null) {
                    captureButton.setImageResource(R.drawable.ic_capture);
                    fragment.takePicture();
                }
                break;
            }
        }
        // Consuming every event keeps the whole gesture with this listener, so the release is
        // delivered here. Actions other than down and up are ignored.
        return true;
    }
}
