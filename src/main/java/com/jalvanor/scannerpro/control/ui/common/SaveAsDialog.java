/*
 * Runs the save-as dialog, where the user picks PDF or image output, a quality level and a target
 * folder, and sees a live estimate of the output size. Each showForItems call clears the size
 * cache, restores the last choices from shared preferences and shows the dialog. Restoring the
 * quality starts an EstimateSizeTask, whose total is cached per level in fileSizes and shown only
 * if the seek bar still sits on that level. Clicks on the type buttons, seek bar, spinner and OK
 * or cancel go to small listener objects that hold this dialog. onClick with the positive button
 * writes the choices back to preferences before starting SaveTask.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.DocItem;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SaveAsDialog implements DialogInterface.OnClickListener {

    EventDispatcher.ResultListener filePickerListener;

    private FirebaseAnalytics analytics;

    AlertDialog dialog;

    View container, progressView;

    private View pdfButton;
    private View imageButton;
    private TextView pdfButtonText;
    private TextView imageButtonText;
    private TextView cancelButton;
    private TextView okButton;


    TextView qualityLabel;
    SeekBar qualitySeekBar;

    /**
     * 0 selects PDF output; any other value selects image output, as updateTypeButtons branches.
     */
    int saveType;
    Spinner folderSpinner;
    /**
     * Spinner position read from preferences; savePreferences stores the spinner's live position,
     * not this field.
     */
    int selectedFolderIndex;
    /**
     * Always five entries: slot 0 is the current output folder, slots 1 to 3 are named locations
     * and slot 4 is the choose-another-folder entry.
     */
    List<SpinnerItem> folderItems;
    IconSpinnerAdapter folderAdapter;

    private ProgressBar sizeProgressBar;
    private TextView estimatedSizeText;
    /**
     * Only one estimate is tracked at a time; starting a new one stops the previous one through
     * its cancel flag.
     */
    EstimateSizeTask sizeTask = null;
    // estimated output size per quality level, -1 while unknown
    private long[] fileSizes = new long[10];


    Context context;
    Handler handler;
    EventDispatcher dispatcher;
    ArrayList<ScanNode> items;
    SaveSuccessDialog successDialog;


    {
        // Marks every level unknown; showForItems repeats this because cached sizes belong to one
        // set of items.
        for (int i = 0; i < fileSizes.length; i++) {
            fileSizes[i] = -1;
        }
    }

    public SaveAsDialog(Context context, Handler handler, EventDispatcher dispatcher) {
        this.context = context;
        this.handler = handler;
        this.dispatcher = dispatcher;

        successDialog = new SaveSuccessDialog(this.context);

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_save_as, null, false);
        filePickerListener = new FilePickerResultListener(this);
        container = content.findViewById(R.id.saveAsContainer);
        progressView = content.findViewById(R.id.progressBar);


        pdfButton = content.findViewById(R.id.btSaveTypePdf);
        imageButton = content.findViewById(R.id.btSaveTypeImage);
        pdfButtonText = (TextView) content.findViewById(R.id.btSaveTypePdfText);
        imageButtonText = (TextView) content.findViewById(R.id.btSaveTypeImageText);
        cancelButton = (TextView) content.findViewById(R.id.negativebButton);
        okButton = (TextView) content.findViewById(R.id.positiveButton);

        pdfButton.setOnClickListener(new PdfTypeClickListener(this));
        imageButton.setOnClickListener(new ImageTypeClickListener(this));

        qualityLabel = (TextView) content.findViewById(R.id.tvQuality);
        qualitySeekBar = (SeekBar) content.findViewById(R.id.sbQuality);
        folderSpinner = (Spinner) content.findViewById(R.id.spSaveTo);
        sizeProgressBar = (ProgressBar) content.findViewById(R.id.pbEstimatedSize);
        estimatedSizeText = (TextView) content.findViewById(R.id.tvEstimatedSizeValue);

        qualitySeekBar.setOnSeekBarChangeListener(new QualitySeekListener(this));

        folderItems = new ArrayList<>();
        // The title starts empty; restorePreferences fills it with the output folder each time the
        // dialog opens.
        SpinnerItem item = new SpinnerItem("", R.drawable.ic_folder_24dp);
        folderItems.add(item);
        item = new SpinnerItem(context.getString(R.string.documents), R.drawable.ic_folder_documents);
        folderItems.add(item);
        item = new SpinnerItem(context.getString(R.string.download), R.drawable.ic_folder_download);
        folderItems.add(item);
        item = new SpinnerItem(context.getString(R.string.gallery), R.drawable.ic_folder_image);
        folderItems.add(item);
        item = new SpinnerItem(context.getString(R.string.choose_other_folder), 0);
        folderItems.add(item);
        folderAdapter = new IconSpinnerAdapter(context, folderItems);
        folderSpinner.setAdapter(folderAdapter);
        folderSpinner.setOnItemSelectedListener(new LocationSpinnerListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        dialog = builder.create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new CancelTaskOnDismissListener(this));

        okButton.setOnClickListener(new SaveClickListener(this));
        cancelButton.setOnClickListener(new SaveAsCancelClickListener(this));

        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Shows the cached size for a level or starts a fresh estimate; the level indexes fileSizes
     * directly, so it must be 0 to 9. For example fileSizes[4] = 1536 shows "1.5 kB" at once,
     * while -1 or a cached 0 counts as unknown and starts a new task for level 4.
     */
    void showEstimatedSize(int quality) {
        long size = fileSizes[quality];
        if (size > 0) {
            estimatedSizeText.setVisibility(View.VISIBLE);
            sizeProgressBar.setVisibility(View.GONE);
            estimatedSizeText.setText(formatFileSize(size));
        } else {
            if (sizeTask != null) {
                // Stops the previous estimate so its loop ends early instead of running alongside
                // the new one.
                sizeTask.cancel();
            }
            sizeTask = new EstimateSizeTask();
            sizeTask.execute(quality);
        }
    }

    /**
     * Reports a SELECT_CONTENT analytics event tagged with the given item id and a fixed action
     * content type.
     */
    void logSelectEvent(String item_id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CONTENT_TYPE_ACTION");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Converts file size in bytes to human readable form XX.X XX units.
     */
    private static String formatFileSize(long bytes) {
        // Zero or negative sizes print as "0", which also keeps log10 away from non-positive
        // input.
        if (bytes <= 0) return "0";
        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Counts whole powers of 1024: 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so group 1
        // and 1536/1024 = 1.5, printed "1.5 kB"; 500 bytes gives group 0 and "500 B".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // At most one decimal place with thousands grouping, using the default locale's
        // separators.
        DecimalFormat format = new DecimalFormat("#,##0.#");
        return format.format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Records the type and restyles both buttons so exactly one looks selected; nothing is written
     * to preferences here, only in savePreferences.
     */
    void updateTypeButtons(int type) {
        this.saveType = type;
        if (saveType == 0) {
            // select pdf option
            pdfButton.setBackgroundResource(R.drawable.custom_button_background_pdf);
            pdfButtonText.setTextColor(ContextCompat.getColor(context, R.color.colorPdf));
            imageButton.setBackgroundResource(R.drawable.custom_button_selection_background_unselected);
            imageButtonText.setTextColor(ContextCompat.getColor(context, R.color.colorGrayLight));
        } else {
            // select image option
            pdfButton.setBackgroundResource(R.drawable.custom_button_selection_background_unselected);
            pdfButtonText.setTextColor(ContextCompat.getColor(context, R.color.colorGrayLight));
            imageButton.setBackgroundResource(R.drawable.custom_button_background_image);
            imageButtonText.setTextColor(ContextCompat.getColor(context, R.color.colorImage));
        }
    }


    /**
     * Loads the last type, quality and folder choice, defaulting to PDF, the seek bar's maximum
     * and slot 0.
     */
    private void restorePreferences() {
        saveType = SharedPrefs.getInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_TYPE",
                0);
        updateTypeButtons(saveType);

        int quality = SharedPrefs.getInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_QUALITY",
                qualitySeekBar.getMax());
        qualitySeekBar.setProgress(quality);
        // Starting the estimate here gives each opening a size for the restored level without the
        // user touching the seek bar.
        showEstimatedSize(quality);

        // Slot 0 is refreshed before the adapter is notified so the spinner draws the current
        // output folder.
        folderItems.get(0).title = SettingActivity.getOutputFolder();
        folderAdapter.notifyDataSetChanged();
        selectedFolderIndex = SharedPrefs
                .getInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_TO_ITEM_SELECTION", 0);
        folderSpinner.setSelection(selectedFolderIndex);
    }


    @SuppressLint("StaticFieldLeak")
    final void startSave() {
        SaveTask saveTask = new SaveTask(this);
        saveTask.execute();


    }

    final void savePreferences() {
        SharedPrefs.setInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_TYPE", saveType);
        SharedPrefs.setInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_QUALITY", qualitySeekBar.getProgress());
        SharedPrefs.setInt(context, "PREF_KEY_SAVE_AS_DIALOG_SAVED_TO_ITEM_SELECTION", folderSpinner.getSelectedItemPosition());
        // Slot 0 holds the output folder (a picked folder replaces it); the other slots are labels.
        SettingActivity.setOutputFolder(folderItems.get(0).title);
    }


    /**
     * cancel also dismisses, so the dismiss listener set in the constructor runs; the check skips
     * a dialog that is not showing.
     */
    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }


    /**
     * Clears every cached size first, because estimates for earlier items would be wrong for
     * these. It then restores preferences, which starts an estimate, and only then shows the
     * dialog.
     */
    public void showForItems(ArrayList<ScanNode> items) {
        for (int i = 0; i < fileSizes.length; i++) {
            fileSizes[i] = -1;
        }
        this.items = items;
        restorePreferences();
        dialog.show();
    }

    /**
     * Locks the dialog against back-press and outside touches and swaps the form for the progress
     * view.
     */
    void showProgress() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        container.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            savePreferences();
            startSave();
        } else {
            dialog.cancel();
        }
    }

    /**
     * Sums the size all items would take at one quality level, off the UI thread. It returns the
     * level it computed, or -1 when stopped, and only fully summed totals reach the cache.
     */
    class EstimateSizeTask extends AsyncTask<Integer, Void, Integer> {
        // shared with the size calculation so a running estimate can be stopped
        private ArrayList<Boolean> cancelFlags;

        private EstimateSizeTask() {
            super();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int quality = params[0];
            // With no items there is no total, so the level comes back uncached and onPostExecute
            // only hides the spinner.
            if (items == null || items.size() == 0) return quality;
            // calculateSize receives DocItem's value for this level, not the seek-bar level
            // itself.
            int imageQuality = DocItem.toQuality(quality);
            long totalSize = 0;
            for (ScanNode item : items) {
                // Checked before each item; calculateSize also gets the list so it can stop
                // partway through an item.
                if (!cancelFlags.get(0)) {
                    try {
                        totalSize += item.calculateSize(imageQuality, cancelFlags);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable item leaves the level unknown rather than caching a short sum.
                        return quality;
                    }
                } else {
                    DebugLog.log("mAlertDialog:  cancelTask");
                    // -1 fails the range check in onPostExecute, so the display is left untouched.
                    return -1;
                }
            }
            // A cancel during the last item leaves a partial sum, which is not cached either.
            if (cancelFlags.get(0)) return -1;
            // Written from the background thread; a later showEstimatedSize for this level uses it
            // without recomputing.
            fileSizes[quality] = totalSize;
            return quality;
        }

        /**
         * Sets the shared flag instead of cancelling the AsyncTask, so onPostExecute still runs
         * and gets -1 or the level. execute runs onPreExecute on the caller's thread before
         * returning, so the flag list exists by the time showEstimatedSize can call this.
         */
        public void cancel() {
            cancelFlags.set(0, Boolean.TRUE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Applied only if the seek bar still sits on that level: if the user moved from 3 to
            // 7, the size for 3 is cached but not shown.
            if (qualitySeekBar != null && qualitySeekBar.getProgress() == result
                    && fileSizes != null && (result >= 0) && (result < fileSizes.length)
                    && fileSizes[result] > 0) {
                if (estimatedSizeText != null && sizeProgressBar != null) {
                    estimatedSizeText.setText(formatFileSize(fileSizes[result]));
                    estimatedSizeText.setVisibility(View.VISIBLE);
                    sizeProgressBar.setVisibility(View.GONE);
                }
            } else if (qualitySeekBar != null && qualitySeekBar.getProgress() == result && sizeProgressBar != null) {
                // No size for the shown level (no items, a zero total or a read error): stop spinning.
                sizeProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            estimatedSizeText.setVisibility(View.GONE);
            sizeProgressBar.setVisibility(View.VISIBLE);
            cancelFlags = new ArrayList<>();
            cancelFlags.add(Boolean.FALSE);
        }
    }

}
