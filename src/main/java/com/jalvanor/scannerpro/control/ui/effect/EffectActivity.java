/*
 * Hosts the screen where a scanned page gets its filter before it is stored. A shared effect model
 * from the application holds the working bitmap, the chosen effect, the corners, rotation and
 * flip, and the session's action, document id and page id, so a recreated activity finds the same
 * session. onCreate binds the views, builds four ScanFilter providers, resolves the action,
 * document and page, then starts OpenCV. Button clicks and slider moves change currentMode,
 * pendingMode or the per-mode values and start AsyncTasks that run the provider for currentMode
 * off the UI thread and put the result into the zoomable image view. Done either saves through the
 * model or exports a page into storage and opens the page list, while back saves or returns to
 * cropping.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.ProgressDialogHelper;
import com.jalvanor.scannerpro.control.ui.crop.CropBorderActivity;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.FileConfig;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils;
import app.filter.EffectProcessor;
import app.filter.EffectProcessor.FilterType;
import app.filter.ScanFilter;

import java.io.IOException;
import java.util.ArrayList;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;

public class EffectActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Zoomable view that shows every processed bitmap; its width and height, read when a loading
     * task starts, set the size of the working bitmap.
     */
    SubsamplingScaleImageView imageView;
    Context context;

    LinearLayout buttonContainer;
    private RelativeLayout presetsSheet;
    private RelativeLayout textSheet;
    LinearLayout backButton, rotateButton, flipHorButton, flipVerButton, doneButton;
    LinearLayout textEffectButton, colorButton, color2Button, grayButton, bwButton;
    private LinearLayout textButton1Layout, textButton2Layout, textButton3Layout, textButton4Layout;
    private ImageView textImage1, textImage2, textImage3, textImage4;
    LinearLayout topMenuLayout;

    SeekBar seekBar;
    private SeekBar secondSeekBar;
    LinearLayout seekBarLayout;

    /**
     * Latest result shown on screen; the text-style task uses it as its source, so styles build on
     * the current filter result.
     */
    Bitmap currentBitmap;

    /**
     * One filter per family: COLOR and COLOR2 share colorProvider, GRAY and BW have their own, and
     * currentProvider never returns textProvider, which is only configured and reset.
     */
    EffectProcessor colorProvider;
    private EffectProcessor grayProvider;
    private EffectProcessor bwProvider;
    private EffectProcessor textProvider;

    /**
     * Non-null while an ApplyEffectTask runs; applyEffect drops new requests until onPostExecute
     * clears it.
     */
    private ApplyEffectTask effectTask = null;

    /**
     * currentMode is the base filter family that picks the provider; pendingMode holds a chosen
     * text style, or NONE when the base filter alone is shown.
     */
    FilterType currentMode, pendingMode;

    // action
    int action;
    int actionNewFrom;
    /**
     * Chooses between saving through the model (true) and exporting a page (false) on Done, and
     * between saving and rolling back on back; onCreate sets it false.
     */
    boolean isEditingExisting;

    /**
     * Target document and page, found by id in onCreate and replaced by ExportImageTask when it
     * creates them.
     */
    ScanNode document, page;

    ProgressDialogHelper progressDialog;

    /**
     * Slider value kept for each mode, all starting at 50; maskValue belongs to the second slider,
     * shown only in COLOR2.
     */
    int colorValue, color2Value, grayValue, maskValue, bwValue;

    /**
     * Non-null while a preview runs, so slider moves made meanwhile only update the stored value.
     */
    UpdateEffectValueTask valueTask;
    UpdateMaskTask maskTask;

    /**
     * Set in onStop so onResume runs OpenCV setup again only after the activity was stopped.
     */
    private boolean wasStopped;
    private int defaultIndex;
    /**
     * The first callback serves the load in onCreate, the second the loads on resume.
     */
    private LoaderCallbackInterface openCvLoaderCallback;
    private LoaderCallbackInterface openCvResumeCallback;

    FirebaseAnalytics analytics;

    /**
     * Button backgrounds resolved in onCreate; highlightColor marks the active effect and
     * normalColor clears it.
     */
    int normalColor, highlightColor;

    /**
     * Setting values 2 to 5 map straight to a mode, while any value outside 1 to 5 falls back to
     * COLOR2, the same mode used when the last effect cannot be read.
     */
    private FilterType resolveEffectMode(Context context) {
        // Filter chosen in the settings; 1 reuses the last applied effect
        int filterSettings = SettingActivity.getFilter();
        switch (filterSettings) {
            case 1:
                return loadLastEffect();
            case 2:
                return FilterType.COLOR;
            case 3:
                return FilterType.COLOR2;
            case 4:
                return FilterType.GRAY;
            case 5:
                return FilterType.BW;
            default:
                return FilterType.COLOR2;
        }
    }

    /**
     * Follows currentMode, not pendingMode, so a text style runs through the base family's filter;
     * NONE and the text modes give null, which the preview tasks treat as no result.
     */
    final EffectProcessor currentProvider() {
        switch (currentMode) {
            case COLOR2:
            case COLOR:
                return colorProvider;
            case BW:
                return bwProvider;
            case GRAY:
                return grayProvider;
            case TEXT1:
            case TEXT2:
            case TEXT3:
            case TEXT4:
                return null;
            default:
                return null;
        }
    }

    /**
     * Rotate and both flips pass the clicked button id to a new FlipRotateTask, which tells the
     * transforms apart.
     */
    private void applyEffectForButton(int id) {
        FlipRotateTask task = new FlipRotateTask(this, id);
        task.execute();
    }

    /**
     * At most one ApplyEffectTask runs at a time; a call made while one runs is dropped rather
     * than queued.
     */
    void applyEffect(FilterType mode) {
        if (this.effectTask == null) {
            this.effectTask = new ApplyEffectTask();
            this.effectTask.execute(mode);
        }
    }

    /**
     * Recomputes the preview for a mode with its stored slider value, records the mode both as the
     * last effect and in the shared model, then shows the result.
     */
    private class ApplyEffectTask extends AsyncTask<FilterType, Void, Bitmap> {

        int width, height;

        protected Bitmap doInBackground(FilterType... modes) {
            DebugLog.log("Applying effect: " + modes[0].toString());
            FilterType filterType = modes[0];
            EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
            // COLOR, NONE and the text modes fall through to colorValue, while COLOR2, GRAY and BW
            // use their own value; with bwValue at 70, BW sends 70.
            int effectValue = colorValue;
            if (filterType == FilterType.COLOR2) {
                effectValue = color2Value;
            } else if (filterType == FilterType.GRAY) {
                effectValue = grayValue;
            } else if (filterType == FilterType.BW) {
                effectValue = bwValue;
            }

            // Stored before processing, so a setting of 1 restores this mode on the next launch
            // even if this run yields no bitmap.
            saveLastEffect(filterType);
            effectProcessor.setEffect(filterType, effectValue);

            Bundle args = new Bundle();
            args.putInt("ARG_EFFECT_VALUE", effectValue);

            // The provider comes from currentMode, not from the argument, so callers set
            // currentMode before calling applyEffect.
            EffectProcessor provider = currentProvider();
            if (provider != null) {
                return provider.process(filterType, args);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cleared before the null check so a later apply can start even when this one produced
            // nothing.
            effectTask = null;
            if (bitmap != null) {
                currentBitmap = bitmap;
                imageView.setImage(ImageSource.bitmap(bitmap));
                // The presets sheet reopens only for COLOR, GRAY and BW with no text style
                // pending; COLOR2 leaves the sheet as it is.
                if (pendingMode == FilterType.NONE
                        && (currentMode == FilterType.COLOR || currentMode == FilterType.GRAY || currentMode == FilterType.BW)) {
                    presetsSheet.setVisibility(View.VISIBLE);
                }
            }

            progressDialog.dismissAll();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is keyed by this task's hash code, and onPostExecute closes all dialogs
            // rather than only this one.
            progressDialog.showDialog(hashCode());
            width = imageView.getWidth();
            height = imageView.getHeight();
            progressDialog.setMessage(getString(R.string.applying_effect));
        }
    }

    /**
     * Stores the enum's toString under a single key; loadLastEffect matches it back by the same
     * string.
     */
    private void saveLastEffect(FilterType filterType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("KEY_PREF_LAST_EFFECT", filterType.toString()).apply();
    }

    private FilterType loadLastEffect() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default applies when the key was never written; any stored text that matches no
        // FilterType ends the loop and gives COLOR2.
        String saved = prefs.getString("KEY_PREF_LAST_EFFECT", "BW0");
        DebugLog.log("Last effect: " + saved);

        for (FilterType type : FilterType.values()) {
            if (type.toString().equals(saved)) {
                return type;
            }
        }

        return FilterType.COLOR2;
    }

    /**
     * Back path: when editing an existing page it saves like Done; otherwise it resets the shared
     * model and reopens cropping with a rollback extra, then closes.
     */
    private void finishEditing() {
        if (isEditingExisting) {
            new SaveFinalImageTask(this).execute();
            return;
        }

        EasyScannerApplication.getEffectProcessor().reset();
        Intent intent = new Intent(this, CropBorderActivity.class);
        intent.putExtra("ACTION_ROLLBACK_SCAN", "ACTION_ROLLBACK_SCAN");
        startActivity(intent);
        finish();
    }

    /**
     * Writes the model's bitmap through the current provider, resets all four filters and closes
     * with RESULT_OK.
     */
    private class SaveFinalImageTask extends AsyncTask<Void, Void, Void> {
        Activity activity;

        SaveFinalImageTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();

            effectProcessor.saveBitmap(currentProvider(), effectProcessor.getBitmap());

            // The filters are reset only after the save, since the save reads through the current
            // one.
            if (colorProvider != null) {
                colorProvider.reset();
            }
            if (grayProvider != null) {
                grayProvider.reset();
            }
            if (bwProvider != null) {
                bwProvider.reset();
            }
            if (textProvider != null) {
                textProvider.reset();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent intent = new Intent();
            // An empty result intent with RESULT_OK is all the starting activity receives; the
            // image itself went through the model.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.showDialog(hashCode());
            progressDialog.setMessage(getString(R.string.saving));
        }
    }


    /**
     * Colors the main slider per mode, and for COLOR2 the mask slider too; NONE and the text modes
     * leave both bars as they are. The null check covers calls made before the views are bound.
     */
    private void tintSeekBar(FilterType filterType) {
        if (seekBar == null) return;
        switch(filterType) {
            case COLOR:
                seekBar.getProgressDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
                break;
            case NONE:
                break;
            case COLOR2:
                seekBar.getProgressDrawable().setColorFilter(Color.MAGENTA, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(Color.MAGENTA, PorterDuff.Mode.SRC_IN);
                secondSeekBar.getProgressDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
                secondSeekBar.getThumb().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
                break;
            case GRAY:
                seekBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                break;
            case BW:
                seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Loads the model's output image at the page size through Glide, keeps a copy scaled to the
     * view as the model's working bitmap, and shows the loaded image with the mode's button
     * highlighted.
     */
    class LoadEffectBitmapTask extends AsyncTask<Void, Void, Void> {

        Context context;
        int viewWidth, viewHeight;
        Bitmap bitmap;
        FilterType filterType;

        LoadEffectBitmapTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
            filterType = effectProcessor.getEffect();

            // A mode is resolved from the settings only when the processor holds no effect yet. On
            // a return visit, the stored effect is left in place and becomes the current mode.
            if (filterType == null) {
                // Same value choice as ApplyEffectTask; a GRAY setting with grayValue 50 stores
                // GRAY with 50 in the model.
                int effectValue = colorValue;
                currentMode = resolveEffectMode(context);
                if (currentMode == FilterType.COLOR2) {
                    effectValue = color2Value;
                } else if (currentMode == FilterType.GRAY) {
                    effectValue = grayValue;
                } else if (currentMode == FilterType.BW) {
                    effectValue = bwValue;
                }
                effectProcessor.setEffect(currentMode, effectValue);
            } else {
                currentMode = filterType;
            }


            DebugLog.log("LoadFromLiveCameraActivity mEffectMode: " + filterType);
            DebugLog.log("LoadFromLiveCameraActivity curSelectMode: " + currentMode);
            DebugLog.log("LoadFromLiveCameraActivity doInBackground: " + effectProcessor.getOutputUri().getPath());
            DebugLog.log("LoadFromLiveCameraActivity doInBackground: " + effectProcessor.getImageUri().getPath());

            try {

                BitmapUtils.PageSize pageSize = EasyScannerApplication.getPageSize();

                // Skipping the memory cache makes Glide decode this uri again instead of reusing
                // an earlier bitmap kept in memory.
                RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap();
                glideRequest.load(effectProcessor.getOutputUri());
                glideRequest.apply(RequestOptions.skipMemoryCacheOf(true));

                // get() blocks this background thread until Glide delivers; any failure lands in
                // the catch below and leaves bitmap null.
                bitmap = glideRequest.submit(pageSize.getWidth(), pageSize.getHeight()).get();
                if (bitmap == null) return null;

                // The working copy is 1.3 times the view size, the same factor as the view's max
                // scale; a 1080 by 1600 view gives 1404 by 2080. The screen shows the unscaled
                // bitmap, not this copy.
                effectProcessor.setBitmap(BitmapUtils.scaleBitmap(bitmap,
                        (int) (viewWidth * 1.3f), (int) (viewHeight * 1.3f)));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLog.log("LoadFromLiveCameraActivity Show auto dialog: " + hashCode());
            progressDialog.showMaster();
            // The view size is read here on the UI thread, since doInBackground must not touch
            // views.
            viewWidth = imageView.getWidth();
            viewHeight = imageView.getHeight();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DebugLog.log("LoadFromLiveCameraActivity onPostExecute: " + bitmap);
            progressDialog.dismissAll();
            // With no bitmap the screen keeps its empty state; the dialog was already closed
            // above.
            if (bitmap == null) return;

            currentBitmap = bitmap;
            imageView.setImage(ImageSource.bitmap(bitmap));
            tintSeekBar(currentMode);

            // Only the active mode's button is highlighted, and COLOR2 also shows the mask slider;
            // NONE and the text modes highlight nothing.
            switch (currentMode) {
                case GRAY:
                    grayButton.setBackgroundColor(highlightColor);
                    break;
                case BW:
                    bwButton.setBackgroundColor(highlightColor);
                    break;
                case COLOR:
                    colorButton.setBackgroundColor(highlightColor);
                    break;
                case COLOR2:
                    secondSeekBar.setVisibility(View.VISIBLE);
                    color2Button.setBackgroundColor(highlightColor);
                    break;
            }
            progressDialog.dismissAll();
        }
    }

    /**
     * Called from ExportImageTask's background thread: the model's release is posted to the UI
     * thread as a runnable, while the four filters are reset right here.
     */
    private void releaseProviders() {
        runOnUiThread(new ReleaseEffectProcessorRunnable(this));

        if (colorProvider != null) {
            colorProvider.reset();
        }
        if (grayProvider != null) {
            grayProvider.reset();
        }
        if (bwProvider != null) {
            bwProvider.reset();
        }
        if (textProvider != null) {
            textProvider.reset();
        }
    }

    /**
     * Clears the highlight from all five effect buttons before the chosen one is marked.
     */
    private void resetHighlights() {
        textEffectButton.setBackgroundColor(normalColor);
        colorButton.setBackgroundColor(normalColor);
        color2Button.setBackgroundColor(normalColor);
        grayButton.setBackgroundColor(normalColor);
        bwButton.setBackgroundColor(normalColor);
    }

    /**
     * Puts all four text thumbnails back to their normal images before one is shown pressed.
     */
    private void resetTextButtons() {
        textImage1.setImageResource(R.drawable.btn_effect_a_1_normal);
        textImage2.setImageResource(R.drawable.btn_effect_a_2_normal);
        textImage3.setImageResource(R.drawable.btn_effect_a_3_normal);
        textImage4.setImageResource(R.drawable.btn_effect_a_4_normal);
    }

    // ============= Override Methods ======================

    @Override
    public void onBackPressed() {
        // Back never just finishes; it goes through finishEditing so the session is either saved
        // or rolled back.
        finishEditing();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.lnDone:
                // Existing pages are saved in place; otherwise the page is stored as the session's
                // action says.
                if (isEditingExisting) {
                    new SaveFinalImageTask(this).execute();
                } else {
                    new ExportImageTask(this).execute();
                }
                return;

            case R.id.lnColor:
                tintSeekBar(FilterType.COLOR);
                resetHighlights();
                colorButton.setBackgroundColor(highlightColor);

                // Each selection is logged as a select-content event with Firebase Analytics;
                // COLOR2 logs the same item id as COLOR.
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ITEM_ID_EFFECT_COLOR");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                secondSeekBar.setVisibility(View.GONE);
                // The slider shows this mode's stored value before currentMode changes;
                // onProgressChanged ignores changes not made by the user, so no other mode's value
                // is overwritten.
                seekBar.setProgress(colorValue);

                presetsSheet.setVisibility(View.VISIBLE);
                textSheet.setVisibility(View.GONE);

                // Reselecting the active mode with no text style pending only refreshes the
                // controls; a pending text style forces the base mode to be rendered again.
                if (currentMode == FilterType.COLOR && pendingMode == FilterType.NONE) {
                    return;
                }
                currentMode = FilterType.COLOR;
                pendingMode = FilterType.NONE;
                // The source is the model's working bitmap, so the new result starts from the
                // working image and not from the styled preview on screen.
                colorProvider.setSource(EasyScannerApplication.getEffectProcessor().getBitmap());
                applyEffect(currentMode);
                return;

            case R.id.lnColor2:
                tintSeekBar(FilterType.COLOR2);
                resetHighlights();
                color2Button.setBackgroundColor(highlightColor);

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ITEM_ID_EFFECT_COLOR");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                secondSeekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress(color2Value);
                secondSeekBar.setProgress(maskValue);

                presetsSheet.setVisibility(View.VISIBLE);
                textSheet.setVisibility(View.GONE);

                if (currentMode == FilterType.COLOR2 && pendingMode == FilterType.NONE) {
                    return;
                }
                currentMode = FilterType.COLOR2;
                pendingMode = FilterType.NONE;
                // Unlike COLOR, GRAY and BW, no source is set on colorProvider here before the
                // task starts.
                new ApplyConfigTask(this).execute();
                return;

            case R.id.lnGray:
                tintSeekBar(FilterType.GRAY);
                resetHighlights();
                grayButton.setBackgroundColor(highlightColor);

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ITEM_ID_EFFECT_GRAY");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                secondSeekBar.setVisibility(View.GONE);
                seekBar.setProgress(grayValue);

                presetsSheet.setVisibility(View.VISIBLE);
                textSheet.setVisibility(View.GONE);

                if (currentMode == FilterType.GRAY && pendingMode == FilterType.NONE) {
                    return;
                }
                currentMode = FilterType.GRAY;
                pendingMode = FilterType.NONE;
                grayProvider.setSource(EasyScannerApplication.getEffectProcessor().getBitmap());
                applyEffect(currentMode);
                return;

            case R.id.lnBW:
                tintSeekBar(FilterType.BW);
                resetHighlights();
                bwButton.setBackgroundColor(highlightColor);

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ITEM_ID_EFFECT_BW");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                secondSeekBar.setVisibility(View.GONE);
                seekBar.setProgress(bwValue);

                presetsSheet.setVisibility(View.VISIBLE);
                textSheet.setVisibility(View.GONE);

                if (currentMode == FilterType.BW && pendingMode == FilterType.NONE) {
                    return;
                }
                currentMode = FilterType.BW;
                pendingMode = FilterType.NONE;
                bwProvider.setSource(EasyScannerApplication.getEffectProcessor().getBitmap());
                applyEffect(currentMode);
                return;

            case R.id.lnTextEffect:
                // Thumbnails are reset only when no style is pending, so a chosen style stays
                // marked when the sheet is opened again.
                if (pendingMode == FilterType.NONE)
                    resetTextButtons();
                resetHighlights();
                textEffectButton.setBackgroundColor(highlightColor);

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ITEM_ID_EFFECT_TEXT");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Opening the text sheet changes neither currentMode nor the preview; a style runs
                // only when one of its buttons is pressed.
                presetsSheet.setVisibility(View.GONE);
                textSheet.setVisibility(View.VISIBLE);
                return;
            case R.id.textBut1:
                resetTextButtons();
                // pendingMode records the style while currentMode keeps the base filter, whose
                // provider renders the style.
                pendingMode = FilterType.TEXT1;
                textImage1.setImageResource(R.drawable.btn_effect_a_1_pressed_red);
                new ApplyTextEffectTask().execute(FilterType.TEXT1);
                return;
            case R.id.textBut2:
                resetTextButtons();
                pendingMode = FilterType.TEXT2;
                textImage2.setImageResource(R.drawable.btn_effect_a_2_pressed_red);
                new ApplyTextEffectTask().execute(FilterType.TEXT2);
                return;
            case R.id.textBut3:
                resetTextButtons();
                pendingMode = FilterType.TEXT3;
                textImage3.setImageResource(R.drawable.btn_effect_a_3_pressed_red);
                new ApplyTextEffectTask().execute(FilterType.TEXT3);
                return;
            case R.id.textBut4:
                resetTextButtons();
                pendingMode = FilterType.TEXT4;
                textImage4.setImageResource(R.drawable.btn_effect_a_4_pressed_red);
                new ApplyTextEffectTask().execute(FilterType.TEXT4);
                return;
            case R.id.lnBackButton:
                finishEditing();
                return;
            case R.id.lnRotate:
            case R.id.lnFlipHor:
            case R.id.lnFlipVer:
                // All three transforms share one path that passes the button id on.
                applyEffectForButton(view.getId());
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        DebugLog.log("Passing Uri: " + getIntent().getStringExtra("picture_uri"));

        context = EffectActivity.this;
        progressDialog = new ProgressDialogHelper(this);
        // The progress dialog opens before the views are bound, so the screen is covered while
        // setup and loading run.
        progressDialog.showMaster();
        progressDialog.setMessageOnUiThread(this, getString(R.string.applying_effect));

        backButton = findViewById(R.id.lnBackButton);
        rotateButton = findViewById(R.id.lnRotate);
        flipHorButton = findViewById(R.id.lnFlipHor);
        flipVerButton = findViewById(R.id.lnFlipVer);
        doneButton = findViewById(R.id.lnDone);
        topMenuLayout = findViewById(R.id.topLayoutMenu);
        buttonContainer = findViewById(R.id.butContainerLayout);

        textEffectButton = findViewById(R.id.lnTextEffect);
        colorButton = findViewById(R.id.lnColor);
        color2Button = findViewById(R.id.lnColor2);
        grayButton = findViewById(R.id.lnGray);
        bwButton = findViewById(R.id.lnBW);

        textButton1Layout = findViewById(R.id.textBut1);
        textButton2Layout = findViewById(R.id.textBut2);
        textButton3Layout = findViewById(R.id.textBut3);
        textButton4Layout = findViewById(R.id.textBut4);

        textImage1 = findViewById(R.id.ivText1);
        textImage2 = findViewById(R.id.ivText2);
        textImage3 = findViewById(R.id.ivText3);
        textImage4 = findViewById(R.id.ivText4);

        seekBarLayout = findViewById(R.id.lnSeekBar);
        imageView = findViewById(R.id.imgshow);
        // A max zoom of 1.3 pairs with the working bitmaps the loading tasks build at 1.3 times
        // the view size.
        imageView.setMaxScale(1.3f);
        seekBar = findViewById(R.id.effectSeekBar);
        secondSeekBar = findViewById(R.id.effectSeekBar2);

        // The main slider reports to this activity; the mask slider has its own listener.
        seekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // NONE until a loading task resolves the real mode, so currentProvider gives null before
        // then.
        currentMode = FilterType.NONE;
        pendingMode = FilterType.NONE;
        isEditingExisting = false;


        valueTask = null;
        maskTask = null;
        // Every launch starts each slider value at 50; the values are not restored from
        // preferences.
        colorValue = 50;
        color2Value = 50;
        maskValue = 50;
        grayValue = 50;
        bwValue = 50;

        wasStopped = false;
        defaultIndex = -1;

        openCvLoaderCallback = new OpenCvLoaderCallback(this, this);
        openCvResumeCallback = new OpenCvNoOpCallback(this, this);


        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipHorButton.setOnClickListener(this);
        flipVerButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        textEffectButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        color2Button.setOnClickListener(this);
        grayButton.setOnClickListener(this);
        bwButton.setOnClickListener(this);

        textButton1Layout.setOnClickListener(this);
        textButton2Layout.setOnClickListener(this);
        textButton3Layout.setOnClickListener(this);
        textButton4Layout.setOnClickListener(this);

        // Separate filter instances keep each family's source and settings apart; each gets one
        // thread per CPU core.
        colorProvider = new ScanFilter();
        grayProvider = new ScanFilter();
        bwProvider = new ScanFilter();
        textProvider = new ScanFilter();
        colorProvider.setThreadCount(EasyScannerApplication.getCpuCoreCount());
        grayProvider.setThreadCount(EasyScannerApplication.getCpuCoreCount());
        bwProvider.setThreadCount(EasyScannerApplication.getCpuCoreCount());
        textProvider.setThreadCount(EasyScannerApplication.getCpuCoreCount());

        textSheet = findViewById(R.id.bottom_sheet_text);
        presetsSheet = findViewById(R.id.bottom_sheet_presets);

        // get intent and setup states
        Intent intent = getIntent();
        EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();

        // The action on the shared effect processor outlives this activity. A negative value
        // means it is unset, so the intent extra is read instead, with 2 as the default. The
        // result is stored back so a recreated activity reuses it.
        this.action = effectProcessor.action;
        if (this.action < 0) {
            this.action = intent.getIntExtra("KEY_ACTION", 2);
            effectProcessor.action = this.action;
        }

        // A lookup that throws closes the screen; when neither the model nor the intent has an id,
        // document or page stays null.
        try {
            this.actionNewFrom = intent.getIntExtra("KEY_ACTION_NEW_FROM", 1);
            // Ids are read from the intent only the first time and stored in the model; later the
            // model's ids win, so a recreated activity finds the same document.
            if (effectProcessor.documentId == null) {
                String documentId = intent.getStringExtra("KEY_DOCUMENT_ID");
                if (documentId != null && documentId.length() > 0) {
                    this.document = ScanStorage.getInstance().getRoot().findChild(documentId);
                    effectProcessor.documentId = documentId;
                }
            } else {
                this.document = ScanStorage.getInstance().getRoot().findChild(effectProcessor.documentId);
            }

            if (effectProcessor.pageId == null) {
                String pageId = intent.getStringExtra("KEY_PAGE_ID");
                if (pageId != null && pageId.length() > 0) {
                    // The page is looked up inside the document, so a page id without a document
                    // throws and ends the screen in the catch.
                    this.page = document.findChild(pageId);
                    effectProcessor.pageId = pageId;
                }
            } else {
                this.page = document.findChild(effectProcessor.pageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // initDebug tries the OpenCV library packed in the app; if that fails, initAsync asks the
        // OpenCV Manager service for version 3.0.0 and calls back later.
        if (!OpenCVLoader.initDebug()) {
            DebugLog.log("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.0.0", this, this.openCvLoaderCallback);
        } else {
            DebugLog.log("OpenCV library found inside package. Using it!");
            // When OpenCV is bundled, the loader callback runs synchronously with SUCCESS.
            this.openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        analytics = FirebaseAnalytics.getInstance(this);

        normalColor = ContextCompat.getColor(context, R.color.colorBlack);
        highlightColor = ContextCompat.getColor(context, R.color.colorDarkGray80);
    }

    /**
     * Field initializers run when the object is built, before onCreate, so this listener exists
     * when the mask slider is bound.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new EffectSeekBarListener(this);

    /**
     * Re-renders COLOR2 with a new mask value: the mask goes into the filter as its effect value,
     * while color2Value goes in the args.
     */
    class UpdateMaskTask extends AsyncTask<Integer, Void, Bitmap> {

        int width, height;

        @Override
        protected Bitmap doInBackground(Integer... values) {
            Bundle args = new Bundle();
            args.putInt("ARG_EFFECT_VALUE", color2Value);

            DebugLog.log("UpdateMaskTask with mask value  = " + values[0] + ", effect value = " + color2Value);

            EffectProcessor provider = currentProvider();
            if (provider != null) {
                try {
                    ((ScanFilter) provider).setEffectValue(values[0]);
                    return provider.process(currentMode, args);
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            currentBitmap = bitmap;
            imageView.setImage(ImageSource.bitmap(bitmap));
            maskTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            width = imageView.getWidth();
            height = imageView.getHeight();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        DebugLog.log("Effect value: " + i);
        // The effect buttons set the slider to the new mode's value before they switch the mode;
        // only the user's changes are stored and previewed.
        if (!b) return;

        // The value is stored under currentMode; NONE and the text modes fall into bwValue.
        if (currentMode == FilterType.COLOR) {
            colorValue = i;
        } else if (currentMode == FilterType.COLOR2) {
            color2Value = i;
        } else if (currentMode == FilterType.GRAY) {
            grayValue = i;
        } else {
            bwValue = i;
        }

        // Only one preview runs at a time; moves made during it are stored but not rendered, and
        // onStopTrackingTouch applies the final value on release.
        if (valueTask == null) {
            valueTask = new UpdateEffectValueTask();
            valueTask.execute(i);
        }
    }

    /**
     * Quick preview for one slider position; it renders with the value passed in rather than the
     * stored field.
     */
    private class UpdateEffectValueTask extends AsyncTask<Integer, Void, Bitmap> {

        int width, height;

        @Override
        protected Bitmap doInBackground(Integer... values) {
            Bundle args = new Bundle();
            args.putInt("ARG_EFFECT_VALUE", values[0]);
            EffectProcessor provider = currentProvider();
            if (provider != null) {
                return provider.process(currentMode, args);
            } else {
                DebugLog.log("Effect provider is null");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            valueTask = null;
            if (bitmap != null) {
                currentBitmap = bitmap;
                imageView.setImage(ImageSource.bitmap(bitmap));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            width = imageView.getWidth();
            height = imageView.getHeight();
        }

    }

    /**
     * Applies the settings-chosen mode at startup: the mode is resolved on the UI thread, the
     * working bitmap is rescaled to the view, the effect is recorded in the model and rendered.
     */
    class AutoEffectTask extends AsyncTask<Void, Void, Bitmap> {

        int width, height;

        @Override
        protected Bitmap doInBackground(Void... v) {
            // The message is posted to the UI thread, since this runs in the background.
            progressDialog.setMessageOnUiThread(EffectActivity.this, getString(R.string.applying_effect));
            int effectValue = colorValue;

            if (currentMode == FilterType.COLOR2) {
                effectValue = color2Value;
            } else if (currentMode == FilterType.GRAY) {
                effectValue = grayValue;
            } else if (currentMode == FilterType.BW) {
                effectValue = bwValue;
            }

            EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
            Bitmap bitmap = effectProcessor.getBitmap();
            if (bitmap == null) return null;
            // Rescaled from the model's bitmap on each run; a 1000 by 1500 view gives 1300 by
            // 1950.
            bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (width * 1.3f), (int) (height * 1.3f));
            effectProcessor.setBitmap(bitmap);

            Bundle args = new Bundle();
            args.putInt("ARG_EFFECT_VALUE", effectValue);
            effectProcessor.setEffect(currentMode, effectValue);

            EffectProcessor provider = currentProvider();
            if (provider != null) {
                // The filter gets the working bitmap as its source, and COLOR2 also needs the mask
                // value set before processing.
                provider.setSource(effectProcessor.getBitmap());
                if (currentMode == FilterType.COLOR2) {
                    try {
                        ((ScanFilter) provider).setEffectValue(maskValue);
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    }
                }
                return provider.process(currentMode, args);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                currentBitmap = bitmap;
                imageView.setImage(ImageSource.bitmap(bitmap));
                tintSeekBar(currentMode);

                // Highlight the button of the selected effect
                switch (currentMode) {
                    case GRAY:
                        grayButton.setBackgroundColor(highlightColor);
                        break;
                    case BW:
                        bwButton.setBackgroundColor(highlightColor);
                        break;
                    case COLOR:
                        colorButton.setBackgroundColor(highlightColor);
                        break;
                    case COLOR2:
                        secondSeekBar.setVisibility(View.VISIBLE);
                        color2Button.setBackgroundColor(highlightColor);
                        break;
                }
            }

            progressDialog.dismissAll();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLog.log("Show auto dialog: " + hashCode());
            progressDialog.showMaster();
            // The mode is resolved here, before doInBackground reads it to pick the value and
            // provider.
            currentMode = resolveEffectMode(context);

            width = imageView.getWidth();
            height = imageView.getHeight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // OpenCV is initialized again only when coming back after the activity was stopped
        if (!wasStopped) {
            return;
        }
        if (!OpenCVLoader.initDebug()) {
            DebugLog.log("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.0.0", this, this.openCvResumeCallback);
        } else {
            DebugLog.log("OpenCV library found inside package. Using it!");
            this.openCvResumeCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the menus hide to uncover the image; INVISIBLE keeps their space, so the
        // layout does not shift.
        topMenuLayout.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.INVISIBLE);

        if (currentMode == FilterType.COLOR2 && secondSeekBar != null) secondSeekBar.setVisibility(View.INVISIBLE);
        if (seekBarLayout != null) seekBarLayout.setBackgroundColor(normalColor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that a later onResume must run OpenCV setup again.
        wasStopped = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restores the menus and renders the full effect with the last stored value once the
        // finger lifts.
        topMenuLayout.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);

        imageView.setVisibility(View.VISIBLE);

        if (currentMode == FilterType.COLOR2 && secondSeekBar != null) secondSeekBar.setVisibility(View.VISIBLE);
        if (seekBarLayout != null) seekBarLayout.setBackgroundColor(highlightColor);

        applyEffect(currentMode);
    }




    /**
     * Renders a text style over the current preview: the style is recorded as pending in the model
     * and run through the base mode's provider with no args.
     */
    private class ApplyTextEffectTask extends AsyncTask<FilterType, Void, Bitmap> {

        int width, height;

        protected Bitmap doInBackground(FilterType... modes) {
            DebugLog.log("Applying effect: " + modes[0].toString());
            FilterType filterType = modes[0];
            EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
            effectProcessor.setPendingEffect(filterType);

            EffectProcessor provider = currentProvider();
            if (provider != null) {
                // With a preview on screen the style builds on it; without one the provider keeps
                // the source it last had.
                if (currentBitmap != null) provider.setSource(currentBitmap);
                return provider.process(filterType, null);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (pendingMode == FilterType.NONE
                    && (currentMode == FilterType.COLOR || currentMode == FilterType.GRAY || currentMode == FilterType.BW)) {
                presetsSheet.setVisibility(View.VISIBLE);
            }

            if (bitmap != null) {
                currentBitmap = bitmap;
                imageView.setImage(ImageSource.bitmap(bitmap));
                effectTask = null;
            }
            progressDialog.dismissAll();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.showDialog(hashCode());
            width = imageView.getWidth();
            height = imageView.getHeight();
        }
    }





    /**
     * Builds the final image and its crop, rotation and flip config, stores them as the action
     * says, clears the session and, on success, opens the page list on the saved page.
     */
    private class ExportImageTask extends AsyncTask<Void, Void, Boolean> {
        Activity activity;

        ExportImageTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
            EffectProcessor provider = currentProvider();
            Bitmap finalBitmap = null;
            if (provider != null) {
                DebugLog.log("Export final image");
                // exportCurrent renders through the provider; with no provider or a null result
                // the model's working bitmap is stored instead.
                finalBitmap = effectProcessor.exportCurrent(provider);
            }
            if (finalBitmap == null) {
                DebugLog.log("Final image is null, get original image instead");
                finalBitmap = effectProcessor.getBitmap();
            }

            if (finalBitmap == null) {
                return null;
            }

            // Corners become integer points truncated toward zero; (12.7, 40.2) becomes (12, 40).
            final ArrayList<FileConfig.Vec2D> cornerPoints = new ArrayList<>();
            for (Point point: effectProcessor.getCorners()) {
                cornerPoints.add(new FileConfig.Vec2D((int) point.x, (int) point.y));
            }

            FileConfig fileConfig = new FileConfig();
            fileConfig.cropPoints = cornerPoints;
            fileConfig.rotate = effectProcessor.getRotation();
            fileConfig.flip = effectProcessor.getFlipState();


            // action 1 adds a page to the current document. Action 2 creates a new document first
            // and then adds the page. Action 3 overwrites the existing page image and its config.
            // Any other value saves nothing. A failed save keeps the session for another try.
            switch(action) {
                case 1:
                    try {
                        page = document.addChild(3, finalBitmap, null, fileConfig);
                    } catch (IOException | NullPointerException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    break;
                case 2:
                    try {
                        document = ScanStorage.getInstance().getRoot().addChild(2, null, null, null);
                        page = document.addChild(3, finalBitmap, null, fileConfig);
                    } catch (IOException | NullPointerException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    break;
                case 3:
                    try {
                        page.savePage(finalBitmap);
                        page.saveConfig(fileConfig);
                    } catch (IOException | NullPointerException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    break;
            }

            // Only a finished store reaches here: the action and ids are cleared so the next
            // session reads its intent afresh.
            effectProcessor.action = -1;
            effectProcessor.documentId = null;
            effectProcessor.pageId = null;
            // The filters are released after the store, since exportCurrent rendered through the
            // current one.
            releaseProviders();

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.showDialog(hashCode());
            progressDialog.setMessage(getString(R.string.saving));
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // Closes only the dialog this task opened, matched by the same hash code.
            progressDialog.dismissDialog(hashCode());
            // After a failed save the screen stays, with its page, and says so.
            if (Boolean.FALSE.equals(saved)) {
                Toast.makeText(activity, R.string.save_pages_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // page is null only when no store set it and none was found in onCreate; the screen
            // then just closes.
            if (page != null) {
                ArrayList<String> pageIds = new ArrayList<>();
                pageIds.add(page.getFileName());

                Intent intent = new Intent(EffectActivity.this, PageListActivity.class);
                intent.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
                intent.putStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST", pageIds);
                intent.putExtra("INTENT_KEY_START_ACTIVITY_FROM", 1);
                // CLEAR_TOP reuses a page list already in the task and closes the screens above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            activity.finish();
        }
    }

}
