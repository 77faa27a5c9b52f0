/*
 * Runs the live camera screen: it binds the camera view and controls, opens and restarts the
 * preview across the lifecycle, and drives a multi-shot capture through the helper classes in this
 * package. A shot goes from takePicture to PictureCallback, then FrameDecodeRunnable on the
 * background handler, then onPictureReady and AddPageRunnable on the UI thread, and finally
 * PictureSaveRunnable on the save-file handler, which appends to pageUris. The capturing flag lets
 * only one shot run at a time. Done queues DismissAndOpenRunnable behind the saves to open the
 * page preview.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.LiveCameraActivity;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.camera.opencv.BaseCameraFragment;
import com.jalvanor.scannerpro.control.ui.camera.opencv.ProgressDialogFragment;
import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.wang.avi.AVLoadingIndicatorView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

public class LiveCameraFragment extends BaseCameraFragment implements View.OnClickListener {
    /**
     * Current flash setting: 0 is off, 1 is on and 2 is auto, as mapped in setFlashMode. The flash
     * button advances it modulo 3.
     */
    int flashMode = 0;
    /**
     * Files created by PictureSaveRunnable, in the order the saves ran; they are handed to the
     * preview screen as its page list.
     */
    ArrayList<Uri> pageUris = new ArrayList<>();
    /**
     * Set when a capture starts and reset when decoding begins, so the logged capture time is the
     * gap between the shutter request and the start of the decode.
     */
    long lastCaptureTime;
    /**
     * Single listener instances that reach back into this fragment's package-private fields.
     */
    final View.OnTouchListener touchListener = new CaptureTouchListener(this);
    final CameraListener cameraListener = new PictureCallback(this);
    RelativeLayout captureLayout;
    RelativeLayout backButton;
    RelativeLayout flashButton;
    RelativeLayout switchButton;
    RelativeLayout doneButton;
    /**
     * Host activity, set in onAttach. The helper runnables use it to post UI work and to finish
     * the screen.
     */
    LiveCameraActivity activity;

    private CameraView cameraView;
    private AVLoadingIndicatorView loadingView;
    TextView previewCountText;
    ImageView previewImage;
    private RelativeLayout loadingLayout;
    ImageView flashIcon;


    /**
     * True from takePicture until onPictureReady or onPause. While it is set, further capture
     * requests are ignored, so only one picture is in flight.
     */
    private boolean capturing = false;

    ImageView captureButton;
    ImageView doneIcon;

    View rootView;

    /**
     * Applies one of three flash modes to the camera and its matching icon. Values other than 0 to
     * 2, or a missing camera view, leave both unchanged.
     */
    void setFlashMode(int mode) {
        if (cameraView == null) {
            return;
        }
        switch (mode) {
            case 0:
                try {
                    cameraView.setFlash(Flash.OFF);
                    flashIcon.setImageResource(R.drawable.ic_flash_off);
                } catch (Exception e) {
                    flashIcon.setImageResource(R.drawable.ic_flash_auto);
                }
                break;
            case 1:
                try {
                    cameraView.setFlash(Flash.ON);
                    flashIcon.setImageResource(R.drawable.ic_flash_on);
                } catch (Exception e) {
                    flashIcon.setImageResource(R.drawable.ic_flash_off);
                }
                break;
            case 2:
                try {
                    cameraView.setFlash(Flash.AUTO);
                    flashIcon.setImageResource(R.drawable.ic_flash_auto);
                } catch (Exception e) {
                    flashIcon.setImageResource(R.drawable.ic_flash_on);
                }
                break;
        }
    }

    /**
     * Limit for each of the two tooltip counters kept in shared preferences.
     */
    final int maxTooltipCount = 5;


    /**
     * Called on the background thread once the thumbnail decode finishes. It clears capturing so
     * the next shot is allowed, and moves the view updates to the UI thread.
     */
    public void onPictureReady(Bitmap bitmap, FutureTarget<Bitmap> glideTarget) {
        capturing = false;
        activity.runOnUiThread(new AddPageRunnable(this, bitmap, glideTarget));
    }

    /**
     * Called from the save-file handler after the page URI is created and before the bitmap is
     * written.
     */
    public void addPageUri(Uri uri) {
        DebugLog.log("Add uri:" + uri.getPath());
        pageUris.add(uri);
    }

    /**
     * Reads the page list owned by the host activity. When the host is missing or of another type,
     * it returns a new empty list, so anything added to that list is not kept.
     */
    public ArrayList<ScanPage> getCapturedPages() {
        try {
            return ((LiveCameraActivity) getActivity()).getPages();
        } catch (ClassCastException | NullPointerException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The host must be a LiveCameraActivity: any other Activity makes the cast fail, and a
     * non-Activity context leaves the field unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (LiveCameraActivity) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lnBackButton:
                handleBack();
                break;
            case R.id.lnFlashButton:
                // Cycles 0, 1, 2, then back to 0. For example, mode 2 becomes 3, and 3 % 3 gives 0
                // (flash off).
                flashMode++;
                flashMode = flashMode % 3;
                setFlashMode(flashMode);
                break;
            case R.id.lnSwitchCamera:
                // Opening the switch dialog pushes the switch-camera tooltip counter to its limit,
                // so that tooltip is no longer shown.
                SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", maxTooltipCount);
                SwitchCameraDialog dialog = new SwitchCameraDialog(activity);
                dialog.createDialog().show();
                break;
            case R.id.btLiveCamera:
                takePicture();
                break;
            case R.id.lnDonePreview:
                savePages();
                break;
        }
    }

    /**
     * Called on the UI thread from AddPageRunnable, undoing showLoading.
     */
    void hideLoading() {
        loadingView.smoothToHide();
        loadingLayout.setVisibility(View.GONE);
    }

    void handleBack() {
        //check captured page count, if not empty, show confirm exit dialog
        if (getCapturedPages().isEmpty()) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            // Confirming goes through DiscardDialogListener, which finishes the activity;
            // cancelling keeps the captured pages and the screen.
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setIconResId(R.drawable.popup_discard);
            dialog.setMessage(getString(R.string.discard_all_captured_photos));
            dialog.setListener(new DiscardDialogListener(this));
            dialog.show();
        }
    }

    /**
     * Ignored while a capture is running or when there is no camera view. The overlay shown here
     * blocks the other controls until AddPageRunnable hides it.
     */
    void takePicture() {
        if (cameraView != null && !capturing) {
            showLoading();
            capturing = true;
            lastCaptureTime = System.currentTimeMillis();
            cameraView.takePicture();
        }
    }

    void savePages() {
        // pageUris only grows once PictureSaveRunnable runs, so a shot that is still decoding does
        // not count yet.
        if (pageUris.isEmpty()) {
            Toast.makeText(getContext(), R.string.please_take_picture_first, Toast.LENGTH_SHORT).show();
        } else {


            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.processing));
            progressDialog.markReady();
            if (getFragmentManager() != null) {
                progressDialog.show(getFragmentManager(), "saving_pages");
            }

            // Posted to the same save-file handler as PictureSaveRunnable, so saves already queued
            // there finish before the preview opens. It is posted even when there was no fragment
            // manager to show the dialog.
            EasyScannerApplication.getSaveFileHandler().post(new DismissAndOpenRunnable(this, progressDialog));
        }
    }

    /**
     * When neverAskAgain is set, stores the native-camera setting first, then asks the host to
     * open the native camera.
     */
    void switchToNativeCamera(boolean neverAskAgain) {
        if (neverAskAgain) {
            SettingActivity.enableNativeCamera();
        }
        if (activity != null) {
            activity.openNativeCamera();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstance) {
        Log.d("Thao", "LiveCameraFragment onCreateView");
        return layoutInflater.inflate(R.layout.fragment_camview_2, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.destroy();
        }
    }

    @Override
    public void onPause() {
        Log.d("Thao", "LiveCameraFragment onPause");
        try {
            if (cameraView != null) {
                cameraView.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset here because a capture cut short by closing the camera may never reach
        // onPictureReady, which would leave the shutter blocked.
        capturing = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLog.log("onRequestPermissionsResult: " + requestCode);
        if (requestCode == 1) {
            // Request code 1 is the camera permission, which is asked for on its own; an
            // interrupted request comes back empty and counts as cancelled; any other result
            // shape throws.
            if (grantResults.length == 0) return;
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting camera permission.");
            }
            // A denial only shows a toast; the screen stays open.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("Thao", "LiveCameraFragment onResume");
        super.onResume();
        if(cameraView != null) {
            // When the view exists, the restart is done later on the UI thread by
            // RestartPreviewTask, posted to the view's message queue.
            cameraView.post(new RestartPreviewTask(this));
        } else {
            startCameraPreview();
        }
    }

    /**
     * Opens the camera. If that throws, it closes and reopens once, and if the retry also throws,
     * it finishes the host activity.
     */
    final void startCameraPreview() {
        try {
            if (cameraView != null) {
                cameraView.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(cameraView != null) {
                    cameraView.close();
                    cameraView.open();
                } else {
                    activity.finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(activity != null) {
                    activity.finish();
                }
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("Thao", "LiveCameraFragment onViewCreated");
        // base layout
        cameraView = view.findViewById(R.id.camera);
        previewImage = view.findViewById(R.id.ivPreview);
        loadingView = view.findViewById(R.id.loadingView);
        loadingLayout = view.findViewById(R.id.loadingViewLayout);
        previewCountText = view.findViewById(R.id.tvPreviewCount);
        backButton = view.findViewById(R.id.lnBackButton);
        flashButton = view.findViewById(R.id.lnFlashButton);
        switchButton = view.findViewById(R.id.lnSwitchCamera);
        flashIcon = view.findViewById(R.id.ivFlashIcon);
        doneIcon = view.findViewById(R.id.ivDone);
        doneButton = view.findViewById(R.id.lnDonePreview);
        rootView = view.findViewById(R.id.root);



        // The click listener makes the loading overlay take taps, so controls beneath it can't be
        // pressed while a capture is processed.
        loadingLayout.setOnClickListener(new NoOpClickListener(this));

        if (cameraView != null) {
            // Routes picture results to PictureCallback, which starts the decode-and-save chain.
            cameraView.addCameraListener(cameraListener);
        }

        captureButton = view.findViewById(R.id.btLiveCamera);
        captureLayout = view.findViewById(R.id.lnCaptureButton);



        // tool bar
        Toolbar myToolBar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolBar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (null != actionBar) {
            //hide the default title of the toolbar
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The capture button uses a touch listener rather than a click listener;
        // CaptureTouchListener swaps its icon and takes the picture on release.
        captureButton.setOnTouchListener(touchListener);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        applyRippleBackgrounds();

        //show last preview image
        final ArrayList<ScanPage> pages = getCapturedPages();
        // When the screen comes back with pages already captured, the thumbnail shows the last
        // page's original image. The decoded image is cached on disk but kept out of the memory
        // cache.
        if (pages != null && !pages.isEmpty()) {
            ScanPage lastPage = pages.get(pages.size() - 1);
            Glide.with(EasyScannerApplication.getAppContext())
                    .load(lastPage.getOriginalUri())
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .into(previewImage);
        }

        // the voice tip and the switch camera tooltip take turns until both reach the limit
        int toolTipVoiceCount = SharedPrefs.getInt(EasyScannerApplication.getAppContext(), "PREF_KEY_VOICE_TOOLTIP_COUNT", 0);
        int toolTipNativeCameraCount = SharedPrefs.getInt(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", 0);
        DebugLog.log("toottip count: " + toolTipVoiceCount + ", " + toolTipNativeCameraCount);

        // Example with both counters at 0: the first run raises voice to 1 without a tooltip; the
        // next run, at 1 and 0, raises native to 1 and shows the switch tooltip; then both are 1
        // and voice goes to 2. Once the native counter reaches 5, by repetition or by opening the
        // switch dialog, neither branch runs again.
        if (toolTipVoiceCount < maxTooltipCount && toolTipVoiceCount == toolTipNativeCameraCount) {
            toolTipVoiceCount++;
            SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_VOICE_TOOLTIP_COUNT", toolTipVoiceCount);
        } else if (toolTipNativeCameraCount < maxTooltipCount) {
            toolTipNativeCameraCount++;
            SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "PREF_KEY_NATIVE_CAM_TOOLTIP_COUNT", toolTipNativeCameraCount);
            showSwitchTooltip();
        }

    }


    /**
     * Offers a switch to the phone camera. The window actually shown is the AlertDialog built from
     * the inflated layout, returned by createDialog.
     */
    class SwitchCameraDialog extends Dialog {
        Dialog dialog;
        CheckBox alwaysNativeCheckBox;
        RelativeLayout alwaysNativeLayout;
        private AlertDialog.Builder builder;

        SwitchCameraDialog(final Activity activity) {
            super(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.switch_native_camera_dialog, null);

            // always use the native camera option
            alwaysNativeCheckBox = view.findViewById(R.id.checkBox);
            // The check box only displays state; taps go to the listener on the surrounding row
            // instead.
            alwaysNativeCheckBox.setClickable(false);
            alwaysNativeLayout = view.findViewById(R.id.lnAlwaysNative);
            alwaysNativeLayout.setOnClickListener(new AlwaysNativeToggleListener(this, LiveCameraFragment.this));

            builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            // Both buttons get listeners that hold this dialog and the fragment.
            view.findViewById(R.id.negativeButton).setOnClickListener(new DialogCancelListener(this, LiveCameraFragment.this));
            view.findViewById(R.id.positiveButton).setOnClickListener(new SwitchConfirmListener(this, LiveCameraFragment.this));
        }

        public Dialog createDialog() {
            // Must be called before showing, since the builder only becomes a dialog here. The
            // transparent window background lets the layout's own shape show through.
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }


    }

    /**
     * Shows a tooltip under the switch button. It appears after 500 ms and closes on a touch
     * inside or outside it, or after 5000 ms. Any failure in the tooltip library is only printed.
     */
    void showSwitchTooltip() {
        Context context = getContext();
        if (context == null || switchButton == null) return;

        try {
            Tooltip.Builder toolTipBuilder = new Tooltip.Builder(101);
            toolTipBuilder.anchor(switchButton, Tooltip.Gravity.BOTTOM);
            Tooltip.ClosePolicy tooltipClosePolicy = new Tooltip.ClosePolicy();
            tooltipClosePolicy.insidePolicy(true, false);
            tooltipClosePolicy.outsidePolicy(true, false);
            toolTipBuilder.closePolicy(tooltipClosePolicy, 5000L);
            toolTipBuilder.activateDelay(800L);
            toolTipBuilder.showDelay(500L);
            toolTipBuilder.text(getString(R.string.switch_to_phone_camera));
            toolTipBuilder.maxWidth(1000);
            toolTipBuilder.withArrow(true);
            toolTipBuilder.withOverlay(false);
            toolTipBuilder.floatingAnimation(Tooltip.AnimationBuilder.SLOW);
            toolTipBuilder.withStyleId(R.style.ToolTipLayoutCustomStyle);

            toolTipBuilder.build();

            // show
            Tooltip.make(context, toolTipBuilder).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the overlay visible; hideLoading, called from AddPageRunnable, reverses it.
     */
    void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
    }


    @Override
    public void onOpenCvLoaded() {

    }



    /**
     * Ripple drawables are used from API 21. Older versions only give static backgrounds to the
     * flash and done buttons. A resource failure is printed and leaves the existing backgrounds in
     * place.
     */
    private void applyRippleBackgrounds() {
        try {
            // Apply ripple color background with API >= 21
            if (Build.VERSION.SDK_INT >= 21) {
                backButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                captureLayout.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                switchButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                flashButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
                doneButton.setBackground(getResources().getDrawable(R.drawable.circle_ripple));
            } else {
                flashButton.setBackground(getResources().getDrawable(R.drawable.background_camera_flash));
                doneButton.setBackground(getResources().getDrawable(R.drawable.background_camera_preview));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
