/*
 * Shows one scanned page's thumbnail inside the filter screen's pager. newInstance stores the
 * page, activity and FilterFragment directly in fields. After onCreateView binds the views,
 * onViewCreated calls loadPreview, which runs PreviewLoader on the UI thread to load the page's
 * thumbnail into imageView. showBitmap lets a caller replace the image with a rendered bitmap and
 * does nothing before the view exists.
 */
package com.jalvanor.scannerpro.control.ui.filter.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview.PageCropView;
import com.jalvanor.scannerpro.control.ui.crop.DisplayCropView;
import com.jalvanor.scannerpro.control.ui.filter.FilterFragment;

import app.scanner.util.DebugLog;

public class PageFragment extends Fragment {

    Activity activity;
    ImageView imageView;
    PageCropView cropView;

    ScanPage page;
    DisplayCropView displayCropView;
    FilterFragment filterHost;

    /**
     * The values are kept in plain fields, not in the arguments bundle, so they are present only
     * on the instance built here.
     */
    public static PageFragment newInstance(Activity activity, FilterFragment filterFragment, ScanPage page){
        DebugLog.log("PageFragment newInstance");
        PageFragment fragment = new PageFragment();
        fragment.setPage(page);
        fragment.setActivity(activity);
        fragment.setFilterHost(filterFragment);
        return fragment;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setFilterHost(FilterFragment filterHost) {
        this.filterHost = filterHost;
    }
    public void setPage(ScanPage page) {
        this.page = page;
    }

    public void loadPreview() {
        // Falls back to the host activity when none was passed in; runOnUiThread runs the loader
        // immediately when already on the UI thread and otherwise queues it.
        if (activity == null) activity = getActivity();
        activity.runOnUiThread(new PreviewLoader(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("PageFragment onCreateView");
        View view = inflater.inflate(R.layout.item_preview_fragment, container, false);
        imageView = view.findViewById(R.id.imgView);
        cropView = view.findViewById(R.id.cropView);
        displayCropView = view.findViewById(R.id.displayPhoto);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here because imageView exists only after onCreateView, and PreviewLoader loads
        // straight into it.
        loadPreview();
    }
}
