package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.scannerpro.R;

/**
 * Swaps the shutter icon while it is pressed and starts the capture when the finger lifts.
 */
class CaptureTouchListener2 implements View.OnTouchListener {
    final LiveCameraFragment fragment;

    CaptureTouchListener2(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fragment.captureButton != null) {
                    fragment.captureButton.setImageResource(R.drawable.ic_camera_selected);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (fragment.captureButton != null) {
                    fragment.captureButton.setImageResource(R.drawable.ic_capture);
                    fragment.startCapture();
                }
                break;
            default:
                break;
        }
        // Consumes every event so the button keeps getting the gesture through to ACTION_UP.
        return true;
    }
}
