/*
 * Applies the user's crop. Corners read from the crop view are moved from view coordinates onto
 * the displayed bitmap, rescaled to the full page and used to warp the page with a perspective
 * transform. The result goes to the shared effect processor. onPreExecute captures the corners and
 * bitmaps on the UI thread, doInBackground does the work off it, and onPostExecute either opens
 * EffectActivity with forwarded extras or just closes the crop screen. The activity's offsetX and
 * offsetY tie view coordinates to the displayed bitmap.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.effect.EffectActivity;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

class CropBorderTask extends AsyncTask<Void, Void, Boolean> {

    final CropBorderActivity activity;
    /**
     * Filled in onPreExecute with the crop view's own list, so the in-place shifts below also move
     * the corners held by that view.
     */
    ArrayList<Point> points;
    int viewWidth;
    int viewHeight;
    Bitmap pageBitmap;
    Bitmap backgroundBitmap;

    CropBorderTask(CropBorderActivity cropBorderActivity) {
        this.activity = cropBorderActivity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Mat wrapped = BitmapUtils.bitmapToMat(pageBitmap);
            // Subtracting the centring offsets turns view coordinates into displayed-bitmap
            // coordinates; for example, with offsetX 0 and offsetY 80 a corner at (100, 180)
            // becomes (100, 100).
            for (Point p : points) {
                p.x -= activity.offsetX;
                p.y -= activity.offsetY;
            }

            Size size = new Size(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            Size original_size = wrapped.size();
            // Corners are stored here in displayed-bitmap space, before the rescale below replaces
            // the local list with page-sized ones.
            EasyScannerApplication.getEffectProcessor().setCorners(points, size);
            points = PaperDetector.scalePoints(points, size, original_size);

            // A null warp or a null bitmap conversion ends the task as a failure, as does any
            // exception caught below.
            Mat trans_mat = PaperDetector.perspectiveTransform(wrapped, points, wrapped.size());
            if (trans_mat == null) return false;

            Bitmap result = BitmapUtils.matToBitmap(trans_mat);
            if (result == null) return false;
            EasyScannerApplication.getEffectProcessor().setBitmap(result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A failed warp closes the crop screen without starting the next one.
        if (!aBoolean) {
            activity.progressHelper.dismissAll();
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, EffectActivity.class);
        // Missing action extras fall back to 2 and 1; null or empty document and page ids are left
        // out of the new intent.
        intent.putExtra("picture_uri", activity.intent.getStringExtra("picture_uri"));
        intent.putExtra("KEY_ACTION", activity.intent.getIntExtra("KEY_ACTION", 2));
        intent.putExtra("KEY_ACTION_NEW_FROM", activity.intent.getIntExtra("KEY_ACTION_NEW_FROM", 1));

        String documentId = activity.intent.getStringExtra("KEY_DOCUMENT_ID");
        String pageId = activity.intent.getStringExtra("KEY_PAGE_ID");
        if (documentId != null && documentId.length() > 0) {
            intent.putExtra("KEY_DOCUMENT_ID", documentId);
        }
        if (pageId != null && pageId.length() > 0) {
            intent.putExtra("KEY_PAGE_ID", pageId);
        }
        activity.progressHelper.dismissAll();
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressHelper.showDialog(this.hashCode());
        activity.progressHelper.setMessage(activity.getString(R.string.cropping_border));
        points = activity.cropView.getPoints();
        viewWidth = activity.displayCropView.getWidth();
        viewHeight = activity.displayCropView.getHeight();
        pageBitmap = EasyScannerApplication.getEffectProcessor().getBitmap();
        backgroundBitmap = activity.displayCropView.getBackGround();

        if (pageBitmap == null || backgroundBitmap == null) activity.finish();
    }
}
