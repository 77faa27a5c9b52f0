/*
 * Shows one page image in a zoomable view and reports a confirmed single tap to the listener
 * passed in configure(). configure() is meant to be called before the view is created. After the
 * fragment is recreated, the image path can come back from the saved-state bundle instead. Touches
 * on the image go through TouchListener to the gesture detector, and the detector calls
 * SingleTapListener.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.OnItemSelectedListener;

public class PagePreviewFragment extends Fragment {
    private String imagePath;
    OnItemSelectedListener callback;

    GestureDetector gestureDetector;

    public void configure(String imagePath, OnItemSelectedListener callback) {
        this.imagePath = imagePath;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_page_preview_view_pager_page, container, false);
        // Restores the saved path only when configure() has not already supplied one, so a fresh
        // configure() call takes precedence.
        if (savedInstanceState != null && imagePath == null && savedInstanceState
                .containsKey("bundle_image_path")) {
            imagePath = savedInstanceState.getString("bundle_image_path");
        }
        // With no path, the view is returned empty, with no image, detector or touch handling.
        if (imagePath != null) {
            SubsamplingScaleImageView imageView = layout.findViewById(R.id.imageView);
            imageView.setImage(ImageSource.uri(imagePath));
            // The detector is only created alongside an image, and TouchListener treats a null
            // detector as a consumed event.
            gestureDetector = new GestureDetector(this.getContext(), new SingleTapListener(this));
            imageView.setOnTouchListener(new TouchListener(this));
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.getView() != null) {
            outState.putString("bundle_image_path", imagePath);
        }
    }
}
