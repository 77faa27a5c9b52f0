package com.jalvanor.scannerpro.control.ui.camera.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.LiveCameraActivity;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.opencv.BaseCameraFragment;
import com.jalvanor.scannerpro.control.ui.camera.opencv.ProgressDialogFragment;
import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.google.android.cameraview.CameraView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

/**
 * Hosts the in-app live camera: capture, flash cycling, switching to the phone camera, and handing
 * captured page URIs on to preview.
 */
public class LiveCameraFragment extends BaseCameraFragment implements View.OnClickListener{
    private CameraView cameraView;
    ImageView preview;
    ImageView captureButton;
    TextView pageCountText;
    RelativeLayout backButton;
    RelativeLayout flashButton;
    RelativeLayout captureLayout;
    RelativeLayout switchCameraButton;
    RelativeLayout donePreviewButton;
    ImageView flashIcon;
    ImageView doneIcon;
    LiveCameraActivity liveCameraActivity;
    private RelativeLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;
    long lastCaptureTime;
    /**
     * Upper bound for both tooltip counters kept in shared preferences; a counter at or above it
     * stops that tooltip from showing.
     */
    final int maxTooltipCount = 5;
    /**
     * Guards against overlapping captures; set in startCapture, cleared when a preview arrives or
     * on pause, so a lost callback cannot lock the button past the next pause.
     */
    private boolean capturing = false;
    /**
     * URIs of saved page files, in capture order; passed to the preview screen as one list.
     */
    ArrayList<Uri> pageUris = new ArrayList<>();
    /**
     * Flash state cycling 0, 1, 2; see setFlashMode for how each maps to the camera.
     */
    int flashMode = 0;
    final View.OnTouchListener captureTouchListener = new LiveCaptureTouchListener(this);

    View rootView;

    public LiveCameraFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is cast; a non-LiveCameraActivity host throws ClassCastException
        // here.
        if (context instanceof Activity) {
            liveCameraActivity = (LiveCameraActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("Jorin", "LiveCameraFragment onCreateView");
        final View view = inflater.inflate(R.layout.fragment_gcamera, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("Jorin", "LiveCameraFragment onViewCreated");
        cameraView = view.findViewById(R.id.camera);
        preview = view.findViewById(R.id.ivPreview);
        loadingIndicator = view.findViewById(R.id.loadingView);
        loadingLayout = view.findViewById(R.id.loadingViewLayout);
        pageCountText = view.findViewById(R.id.tvPreviewCount);

        backButton = view.findViewById(R.id.lnBackButton);
        flashButton = view.findViewById(R.id.lnFlashButton);
        switchCameraButton = view.findViewById(R.id.lnSwitchCamera);
        flashIcon = view.findViewById(R.id.ivFlashIcon);
        doneIcon = view.findViewById(R.id.ivDone);
        donePreviewButton = view.findViewById(R.id.lnDonePreview);
        rootView = view.findViewById(R.id.root);

        // Clicks on the loading overlay are consumed so buttons beneath it cannot be pressed
        // during a capture.
        loadingLayout.setOnClickListener(new LoadingLayoutClickListener(this));

        if (cameraView != null) {
            cameraView.a(new NativeCameraCallback(this));
        }
        captureButton = view.findViewById(R.id.btLiveCamera);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        captureButton.setOnTouchListener(captureTouchListener);
        backButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        donePreviewButton.setOnClickListener(this);

        // Must run after the buttons are looked up, since it dereferences them.
        setButtonBackgrounds();

        final ArrayList<ScanPage> capturedPageList = getCapturedPages();
        // Shows the newest captured page as the thumbnail when returning with pages already taken.
        if (capturedPageList != null && !capturedPageList.isEmpty()) {
            ScanPage page = capturedPageList.get(capturedPageList.size() - 1);
            c.b.a.l<Drawable> requestBuilder;
            requestBuilder = c.b.a.c_2.b(EasyScannerApplication.getAppContext())
                    .a(page.getImageSource());
            requestBuilder.a(c.b.a.g.g_2.g());
            requestBuilder.a(c.b.a.g.g_2.b(c.b.a.c.b.q.d));
            requestBuilder.a(preview);
        }

        int voiceTooltipCount = SharedPrefs.getInt2(EasyScannerApplication.getAppContext(), "PREF_KEY_VOICE_TOOLTIP_COUNT", 0);
        int nativeCameraTooltipCount = SharedPrefs.getInt2(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", 0);
        DebugLog.log("toottip count: " + voiceTooltipCount + ", " + nativeCameraTooltipCount);

        // Alternates the two tooltips: the voice counter only advances while it equals the
        // native-camera counter, so with both at 0 the first run bumps voice to 1 and the next run
        // shows the switch-camera tooltip, bringing native to 1.
        if(voiceTooltipCount < maxTooltipCount && voiceTooltipCount == nativeCameraTooltipCount) {
            SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_VOICE_TOOLTIP_COUNT", ++voiceTooltipCount);
        } else {
            if(nativeCameraTooltipCount < maxTooltipCount) {
                SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", ++nativeCameraTooltipCount);
                showSwitchCameraTooltip();
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("Jorin", "LiveCameraFragment onResume");
        super.onResume();
        if(cameraView != null) {
            // Posting defers the restart until the view has been laid out; calling straight away
            // could start the camera on an unsized view.
            cameraView.post(new RestartPreviewTask(this));
        } else {
            startCameraPreview();
        }
    }

    /**
     * Starts the preview; on failure it stops and retries once, and if that also fails, or the
     * view is absent, the host activity is closed.
     */
    final void startCameraPreview() {
        try {
            if (cameraView != null) {
                cameraView.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(cameraView != null) {
                    cameraView.c();
                    cameraView.b();
                } else {
                    liveCameraActivity.finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(liveCameraActivity != null) {
                    liveCameraActivity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Jorin", "LiveCameraFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("Jorin", "LiveCameraFragment onPause");

        try {
            // Errors while stopping are swallowed so that capturing is still reset and
            // super.onPause always runs.
            if (cameraView != null) {
                cameraView.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        capturing = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLog.log("onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case 1: // camera permission request
                // Any result other than exactly one permission and one grant is treated as a fault
                // and crashes.
                if (permissions.length != 1 || grantResults.length != 1) {
                    throw new RuntimeException("Error on requesting camera permission.");
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onOpenCvLoaded() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnBackButton:
                handleBack();
                break;
            case R.id.btLiveCamera:
                startCapture();
                break;
            case R.id.lnFlashButton:
                // Cycles 0 to 1 to 2 and back to 0.
                flashMode = (flashMode + 1) % 3;
                setFlashMode(flashMode);
                break;
            case R.id.lnDonePreview:
                processCapturedPages();
                break;
            case R.id.lnSwitchCamera:
                // Setting the counter to the max stops the switch-camera tooltip from ever showing
                // again once the user has found the button.
                SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", 5);
                new SwitchCameraDialog(liveCameraActivity).createDialog().show();
                break;
        }
    }

    /**
     * alwaysNative also saves the preference so later sessions open the native camera.
     */
    void switchToNativeCamera(boolean alwaysNative) {
        if (alwaysNative) {
            SettingActivity.enableAlwaysNativeCamera();
        }
        if (liveCameraActivity != null) {
            liveCameraActivity.openNativeCamera();
        }
    }

    /**
     * Exceptions are swallowed so a missing view or drawable cannot break view setup; the first
     * failed call skips the rest.
     */
    private void setButtonBackgrounds() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                captureLayout.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                switchCameraButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                flashButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                donePreviewButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
            } else {
                flashButton.setBackground(getResources().getDrawable(R.drawable.background_camera_flash));
                donePreviewButton.setBackground(getResources().getDrawable(R.drawable.background_camera_preview));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves at once when nothing has been captured; otherwise asks before discarding pages.
     */
    void handleBack() {
        if (getCapturedPages().isEmpty()) {
            if(liveCameraActivity != null) {
                liveCameraActivity.finish();
            }
        } else {
            ConfirmDialog dialog = new ConfirmDialog(liveCameraActivity);
            dialog.setIconResId(R.drawable.popup_discard);
            dialog.setMessage(getString(R.string.discard_all_captured_photos));
            dialog.setListener(new DiscardPagesListener(this));
            dialog.show();
        }
    }

    void hideLoading() {
        loadingIndicator.smoothToHide();
        loadingLayout.setVisibility(View.GONE);
    }

    void startCapture() {
        // Ignored while a capture is in progress, so repeated taps take only one picture.
        if (cameraView != null && !capturing) {
            showLoading();
            capturing = true;
            lastCaptureTime = System.currentTimeMillis();
            cameraView.d();
        }
    }

    void showSwitchCameraTooltip() {
        Context context = getContext();
        if (context == null || switchCameraButton == null) {
            return;
        }

        try {
            it.sephiroth.android.library.tooltip.e_2.b_2 toolTip = new it.sephiroth.android.library.tooltip.e_2.b_2(101);
            toolTip.a(switchCameraButton, it.sephiroth.android.library.tooltip.e_2.e_3.BOTTOM);
            it.sephiroth.android.library.tooltip.e_2.d_2 go = new it.sephiroth.android.library.tooltip.e_2.d_2();
            go.a(true, false);
            go.b(true, false);

            // Durations are in milliseconds; the tooltip closes on touch and hides after 5000 ms.
            toolTip.a(go, 5000L);
            toolTip.a(800L);
            toolTip.b(500L);
            toolTip.a(getString(R.string.switch_to_phone_camera));
            toolTip.a(1000);
            toolTip.a(true);
            toolTip.b(false);
            toolTip.a(it.sephiroth.android.library.tooltip.e_2.a_2.b);
            toolTip.b(R.style.ToolTipLayoutCustomStyle);
            toolTip.a();
            it.sephiroth.android.library.tooltip.e_2.a(context, toolTip).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
    }

    /**
     * May be called off the UI thread; clears the capture guard first, then moves the view update
     * to the UI thread.
     */
    public void showCapturedPreview(Bitmap bitmap, c.b.a.g.b_2<Bitmap> imageTarget) {
        capturing = false;
        liveCameraActivity.runOnUiThread(new PreviewUpdateTask(this, bitmap, imageTarget));
    }

    public void addPageUri(Uri pageUri) {
        DebugLog.log("Add uri:" + pageUri.getPath());
        pageUris.add(pageUri);
    }

    /**
     * Needs at least one saved page; saving runs on the worker handler while the progress dialog
     * shows.
     */
    void processCapturedPages() {
        if (pageUris.isEmpty()) {
            Toast.makeText(getContext(), R.string.please_take_picture_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.processing));
        dialog.markReady();
        // Without a fragment manager the dialog is not shown, but the save still runs.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "saving_pages");
        }
        EasyScannerApplication.getWorkerHandler().post(new SaveDialogTask(this, dialog));
    }

    /**
     * Never returns null from here: if the host is missing or of the wrong type, an empty list
     * stands in.
     */
    public ArrayList<ScanPage> getCapturedPages() {
        try {
            LiveCameraActivity liveCameraActivity = (LiveCameraActivity) getActivity();
            return liveCameraActivity.getCapturedPages();
        } catch (ClassCastException | NullPointerException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Mode 2 asks for camera flash value 3, mode 1 for 1, mode 0 for 0. If the camera rejects a
     * value, the icon shows the previous state in the cycle.
     */
    void setFlashMode(int mode) {
        if (cameraView != null) {
            switch (mode) {
                case 2: {
                    try {
                        cameraView.setFlash(3);
                        flashIcon.setImageResource(R.drawable.ic_flash_auto);
                    } catch (Exception e) {
                        flashIcon.setImageResource(R.drawable.ic_flash_on);
                    }
                }
                break;
                case 1: {
                    try {
                        cameraView.setFlash(1);
                        flashIcon.setImageResource(R.drawable.ic_flash_on);
                    } catch (Exception e) {
                        flashIcon.setImageResource(R.drawable.ic_flash_off);
                    }
                }
                break;
                case 0: {
                    try {
                        cameraView.setFlash(0);
                        flashIcon.setImageResource(R.drawable.ic_flash_off);
                    } catch (Exception e) {
                        flashIcon.setImageResource(R.drawable.ic_flash_auto);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Asks whether to switch to the phone camera, with an optional "always" checkbox.
     */
    class SwitchCameraDialog extends Dialog {
        CheckBox alwaysNativeCheckBox;
        RelativeLayout alwaysNativeLayout;
        private AlertDialog.Builder dialogBuilder;
        Dialog dialog;

        SwitchCameraDialog(Activity activity) {
            super(activity);

            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.switch_native_camera_dialog, null);

            alwaysNativeCheckBox = dialogView.findViewById(R.id.checkBox);
            // Not clickable itself; the whole row toggles it so the tap area is larger.
            alwaysNativeCheckBox.setClickable(false);
            alwaysNativeLayout = dialogView.findViewById(R.id.lnAlwaysNative);
            alwaysNativeLayout.setOnClickListener(new AlwaysNativeToggleListener(this, LiveCameraFragment.this));

            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);

            View tvCancel = dialogView.findViewById(R.id.negativeButton);
            tvCancel.setOnClickListener(new SwitchDialogCancelListener(this, LiveCameraFragment.this));
            View tvConfirm = dialogView.findViewById(R.id.positiveButton);
            tvConfirm.setOnClickListener(new SwitchDialogConfirmListener(this, LiveCameraFragment.this));
        }

        /**
         * The builder's dialog, not this Dialog, is what gets shown; the listeners refer to it
         * through the dialog field.
         */
        public Dialog createDialog() {
            dialog = dialogBuilder.create();
            // Transparent window so the layout's own rounded background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }
    }
}
