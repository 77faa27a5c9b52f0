/*
 * Shows a crop dialog for one scanned page that does not close on back or outside touch. show()
 * loads the page image through Glide into CropBitmapTarget, which posts CropViewUpdateTask to
 * centre the bitmap in the view and place the draggable corners. Corners move between page
 * coordinates and view coordinates through the shared offsetX, offsetY and padding: the layout
 * task sets them and pagePoints takes them off again. Rotate and done pass their work to
 * RotateTask and FilterApplyTask on the application's background handler, and the busy flag makes
 * onClick ignore buttons meanwhile. Cancel undoes this dialog's rotations on the page before
 * reporting through CropCallback.
 */
package com.jalvanor.scannerpro.control.ui.filter.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import app.filter.PaperDetector;
import com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview.PageCropView;
import com.jalvanor.scannerpro.control.ui.crop.DisplayCropView;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;

import java.io.File;
import java.util.ArrayList;

import app.scanner.util.DebugLog;

import org.opencv.core.Point;
import org.opencv.core.Size;

public class CropDialog implements View.OnClickListener, PageCropView.CropPointListener {
    private Context context;
    private AlertDialog dialog;
    DisplayCropView displayCropView;
    PageCropView pageCropView;
    /**
     * Latest corners in page coordinates. When this is null, the layout task falls back to the
     * page's stored points.
     */
    ArrayList<Point> cropPoints;
    /**
     * 10dp in pixels, added to view positions on top of the centring offsets and removed again by
     * pagePoints.
     */
    float padding;
    /**
     * Half the leftover space around the fitted bitmap inside the crop view, which centres the
     * bitmap. For example, a view 1080 wide holding a bitmap 1000 wide gives 40.
     */
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    /**
     * Set by any drag or by the collapse button. Together with rotation, it decides whether done
     * must re-crop or just close.
     */
    private boolean pointsChanged = false;
    /**
     * While true, onClick ignores every button. rotate and applyCrop set it, and RotateTask clears
     * it when it finishes.
     */
    boolean busy = false;
    /**
     * Degrees turned within this dialog, in steps of 90, wrapping from 360 back to 0, so it is
     * always 0, 90, 180 or 270.
     */
    private int rotation = 0;
    Bitmap previewBitmap;
    ScanPage page;
    CropCallback callback;
    RelativeLayout loadingView;

    //Button view
    private RelativeLayout
            resetButton,
            collapseButton,
            rotateButton,
            cancelButton,
            doneButton;

    /**
     * Reports the outcome: onCancel after cancel, and onApply after a changed crop has been saved.
     */
    public interface CropCallback {

        void onCancel();

        void onApply();
    }

    /**
     * Builds the dialog but does not show it; show() must be called to display it and load the
     * image.
     */
    public CropDialog(Context context, ScanPage page, CropCallback callback) {
        this.context = context;
        this.page = page;
        this.callback = callback;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.filter_crop_menu_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        bindViews(dialogView);
        // For example, on a screen with density 3 this is 30 pixels.
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
        this.dialog = builder.create();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        Window window = this.dialog.getWindow();
        // Window styling is skipped when the dialog has no window.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.FadeDialogTheme;
        }
    }

    /**
     * Posting defers the fitting and corner placement in CropViewUpdateTask to the view's message
     * queue, where the view's width and height are read.
     */
    void showPreview(Bitmap backgroundBitmap) {
        this.displayCropView.setVisibility(View.VISIBLE);
        this.pageCropView.setVisibility(View.VISIBLE);
        this.displayCropView.post(new CropViewUpdateTask(this, backgroundBitmap));
    }

    /**
     * The loading overlay also gets this listener; its id matches no case in onClick, so touches
     * on it are absorbed without effect.
     */
    private void bindViews(View dialogView) {
        this.resetButton = dialogView.findViewById(R.id.resetButton);
        this.collapseButton = dialogView.findViewById(R.id.collapseButton);
        this.rotateButton = dialogView.findViewById(R.id.rotateButton);
        this.cancelButton = dialogView.findViewById(R.id.cancelButton);
        this.doneButton = dialogView.findViewById(R.id.doneButton);
        this.loadingView = dialogView.findViewById(R.id.loadingView);
        this.loadingView.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.collapseButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
        this.displayCropView = dialogView.findViewById(R.id.displayCropView);
        this.pageCropView = dialogView.findViewById(R.id.pageCropView);
        this.pageCropView.setCallback(this);
    }

    private void cancel() {
        DebugLog.log("rotation: " + this.rotation);
        // undo the rotations made in this dialog by completing the full turn
        if (this.rotation != 0) {
            // Each dialog rotation made one page.rotate call in RotateTask, so calls continue up
            // to four in total. For example, rotation 90 gives (360 - 90) / 90 = 3 more calls.
            int rotateCount = (360 - this.rotation) / 90;
            for (int i = 0; i < rotateCount; i++) {
                this.page.rotate();
            }
        }
        dismiss();
        DebugLog.log("onIniCompleted: " + this.rotation);
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    /**
     * Re-crops only when corners moved or the page was turned. Otherwise it just closes without
     * calling back to the callback.
     */
    private void applyCrop() {
        this.busy = true;
        ArrayList<Point> points = pagePoints();
        if (this.pointsChanged || this.rotation != 0) {
            DebugLog.log("Crop points changed by user");
            this.loadingView.setVisibility(View.VISIBLE);
            // The page points must be set before posting, because FilterApplyTask reads them
            // through page.getPoints to warp the preview.
            this.page.setPoints(points);
            EasyScannerApplication.getBackgroundHandler().post(new FilterApplyTask(this));
            return;
        }
        DebugLog.log("Crop points not changed, do nothing but dismiss the dialog");
        dismiss();
    }

    private void rotate() {
        this.busy = true;
        this.loadingView.setVisibility(View.VISIBLE);
        this.rotation += 90;
        if (this.rotation == 360) {
            this.rotation = 0;
        }
        // Corners are read in page coordinates and turned using the page size from before
        // RotateTask rotates the page. The next layout then draws them on the rotated bitmap.
        this.cropPoints = pagePoints();
        this.cropPoints = FilterManager.rotateQuad(this.cropPoints, this.page.getSize());
        EasyScannerApplication.getBackgroundHandler().post(new RotateTask(this));
    }

    /**
     * The corners on screen in page coordinates: the bitmap's offset and the padding come off
     * before they are scaled from the shown bitmap to the page.
     */
    private ArrayList<Point> pagePoints() {
        ArrayList<Point> points = new ArrayList<>();
        for (Point p : this.pageCropView.getPoints()) {
            // For example, with offsetX 40 and padding 30, a view x of 150 becomes 80 on the shown
            // bitmap before scalePoints maps it to page size.
            points.add(new Point(p.x - this.offsetX - this.padding, p.y - this.offsetY - this.padding));
        }
        Bitmap background = this.displayCropView.getBackGround();
        return PaperDetector.scalePoints(points, new Size(background.getWidth(), background.getHeight()), this.page.getSize());
    }

    @Override
    public void onDragStart() {
        // Any drag counts as a change, even if the corner ends where it started.
        this.pointsChanged = true;
    }

    @Override
    public void onDragEnd() {
        // Saved on drop so that a later re-layout, such as the one after a rotate, keeps the
        // dragged corners.
        this.cropPoints = pagePoints();
    }

    /**
     * Only a showing dialog is dismissed; in any other state the call has no effect.
     */
    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * The dialog is shown first, then the page's cropped image is loaded. The memory cache is
     * skipped and the disk cache keeps the decoded resource.
     */
    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(EasyScannerApplication.getAppContext()).asBitmap();
            bitmapRequestBuilder.load(this.page.getCroppedUri());
            bitmapRequestBuilder.apply(RequestOptions.skipMemoryCacheOf(true));
            bitmapRequestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE));
            // keyed on the file's modification time so an edited image is not served from cache
            bitmapRequestBuilder.apply(new RequestOptions().signature(new ObjectKey(String.valueOf(new File(this.page.getCroppedUri().getPath()).lastModified()))));
            bitmapRequestBuilder.into(new CropBitmapTarget(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while a rotate or apply is in progress.
        if (!this.busy) {
            switch (v.getId()) {
                case R.id.cancelButton:
                    cancel();
                    return;
                case R.id.collapseButton:
                    // Collapse resets the corners inside the crop view and counts as a change, so
                    // done will re-crop.
                    this.pointsChanged = true;
                    this.pageCropView.resetPoints();
                    this.cropPoints = pagePoints();
                    return;
                case R.id.doneButton:
                    applyCrop();
                    return;
                case R.id.resetButton:
                    // Reset clears the edited corners and places the page's stored points back on
                    // the shown bitmap, using the same offsets and padding as the layout task.
                    this.cropPoints = null;
                    Bitmap background = this.displayCropView.getBackGround();
                    ArrayList<Point> imageRectPoints = PaperDetector.scalePoints(this.page.getPoints(), this.page.getSize(), new Size(background.getWidth(), background.getHeight()));
                    // For example, a view 1080 by 1500 showing a bitmap 1080 by 810 gives offsets
                    // 0 and 345.
                    this.offsetX = (float) ((this.displayCropView.getWidth() - background.getWidth()) / 2.0d);
                    this.offsetY = (float) ((this.displayCropView.getHeight() - background.getHeight()) / 2.0d);
                    for (Point p : imageRectPoints) {
                        p.x += this.offsetX + this.padding;
                        p.y += this.offsetY + this.padding;
                        DebugLog.log("[x,y] = [" + p.x + ", " + p.y + "]");
                    }
                    this.pageCropView.updatePoints(imageRectPoints);
                    return;
                case R.id.rotateButton:
                    rotate();
                    return;
                default:
                    return;
            }
        }
    }
}
