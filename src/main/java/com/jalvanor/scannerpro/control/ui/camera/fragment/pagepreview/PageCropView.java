package com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvanor.scannerpro.control.ui.crop.CropView;

/**
 * The crop view of the filter screen: it tells its listener when a corner is taken and let go,
 * and can put the corners back on the edges of the shown bitmap.
 */
public class PageCropView extends CropView {
    private CropPointListener callback;

    public interface CropPointListener {
        void onDragStart();

        void onDragEnd();
    }

    public PageCropView(Context context) {
        super(context);
    }

    public PageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(CropPointListener callback) {
        this.callback = callback;
    }

    public void resetPoints() {
        initDefaultPoints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag state is read before the base class handles the event, so comparing it with the
        // state after tells a grab from a release.
        boolean dragging = selectedPoint != null;
        boolean handled = super.onTouchEvent(event);
        // Without a listener the event is still handled; only the notifications are skipped.
        if (callback != null) {
            if (!dragging && selectedPoint != null) {
                callback.onDragStart();
            } else if (dragging && selectedPoint == null) {
                callback.onDragEnd();
            }
        }
        return handled;
    }
}
