package com.jalvanor.scannerpro.control.ui.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.ProgressDialogHelper;
import com.jalvanor.scannerpro.control.ui.effect.EffectModel;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Size;

/**
 * Crop screen of the effect pipeline: shows the photo named by "picture_uri" with the page corners
 * found on it, lets the user move them, and on "next" warps the page and opens EffectActivity.
 * With ACTION_ROLLBACK_SCAN (back from EffectActivity) it shows the same photo and corners again.
 */
public class CropBorderActivity extends Activity implements View.OnClickListener {
    Intent intent;
    int offsetX, offsetY;
    ProgressDialogHelper progressHelper;
    CropView cropView;
    DisplayCropView displayCropView;
    /**
     * initAllowed turns true once the corners are found; until then Next does nothing.
     */
    boolean initAllowed, initBlocked;
    private LoaderCallbackInterface initCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_border);
        intent = getIntent();
        progressHelper = new ProgressDialogHelper(this);
        displayCropView = findViewById(R.id.displayCropView);
        cropView = findViewById(R.id.cropView);
        findViewById(R.id.btCropCancel).setOnClickListener(this);
        findViewById(R.id.btCropNext).setOnClickListener(this);
        initCallback = new InitOpenCvCallback(this, this);

        // Loads the bundled OpenCV synchronously, before the tasks below use it.
        OpenCVLoader.initDebug();
        // A return from the effect screen skips setImage, so the processor keeps the image and
        // corners from the first pass.
        if (intent.hasExtra("ACTION_ROLLBACK_SCAN")) {
            new RestoreState(this).execute();
            return;
        }
        // A camera photo is the app's own file and is deleted with the processor; a gallery
        // photo stays.
        EasyScannerApplication.getEffectProcessor().setImage(Uri.parse(intent.getStringExtra("picture_uri")),
                intent.getIntExtra("KEY_ACTION_NEW_FROM", 1) == 1);
        // The callback is called directly with SUCCESS instead of waiting for an asynchronous
        // load.
        new CropOpenCvCallback(this, this).onManagerConnected(LoaderCallbackInterface.SUCCESS);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btCropNext) {
            // Next does nothing until StartCropTask has found the corners, so the warp never runs
            // without them.
            if (initAllowed) new CropBorderTask(this).execute();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and Cancel both ask first; the negative button only closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.discard_scan)
                .setPositiveButton(R.string.ok, new FinishAlertListener(this))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Loads the photo at the app's page size into the shared processor.
     */
    class OpenCvReadyTask extends AsyncTask<Void, Void, Bitmap> {
        final CropBorderActivity activity;

        OpenCvReadyTask(CropBorderActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showMaster();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            EffectModel model = EasyScannerApplication.getEffectProcessor();
            Bitmap bitmap = model.loadBitmap(EasyScannerApplication.getPageSize());
            model.setBitmap(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap means the photo could not be loaded; the screen closes instead of
            // showing an empty crop.
            if (bitmap == null) {
                progressHelper.dismissAll();
                activity.finish();
                return;
            }
            displayCropView.post(new CropTaskStarter(activity));
        }
    }

    /**
     * Finds the page corners on the loaded photo, then places them on the screen.
     */
    class StartCropTask extends AsyncTask<Void, Void, Void> {
        final CropBorderActivity activity;

        StartCropTask(CropBorderActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            EffectModel model = EasyScannerApplication.getEffectProcessor();
            // Reads the bitmap OpenCvReadyTask stored, so it must run after that task.
            Bitmap bitmap = model.getBitmap();
            model.setCorners(PaperDetector.detectCorners(BitmapUtils.bitmapToMat(bitmap)),
                    new Size(bitmap.getWidth(), bitmap.getHeight()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Set before the callback runs, so Next works from then on.
            initAllowed = true;
            initCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Back from the effect screen: the processor holds the corners the user set; the photo is
     * loaded again, since the processor's bitmap is now the warped page.
     */
    class RestoreState extends AsyncTask<Void, Void, Void> {
        final CropBorderActivity activity;
        Bitmap scanned;
        Size size;

        RestoreState(CropBorderActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showMaster();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            EffectModel model = EasyScannerApplication.getEffectProcessor();
            scanned = model.loadBitmap(EasyScannerApplication.getPageSize());
            model.setBitmap(scanned);
            // Size is read after setBitmap on the worker thread and read by RestoreImageRunnable
            // later on the UI thread.
            size = model.size;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // scanned and size reach the UI through this task object.
            displayCropView.post(new RestoreImageRunnable(this));
        }
    }
}
