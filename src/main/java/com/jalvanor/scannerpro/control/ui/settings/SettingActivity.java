/*
 * Settings screen plus static accessors for the scanner's stored preferences, all read and written
 * through SharedPrefs with the application context. Each setting is a row view built in
 * initMenus() from a shared layout with a title, a description and an optional checkbox. onClick
 * does different things by row: it flips checkbox rows and stores them at once, opens
 * RadioListDialog pickers for quality, filter and document size, and starts a directory picker
 * whose result arrives in onActivityResult. The static getters parse stored strings into numbers,
 * which the name methods treat as 1-based indices into resource string arrays.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nononsenseapps.filepicker.FilePickerActivity;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Default output folder, used both by getOutputFolder and by the one-time migration.
     */
    public static final String defaultOutputFolder = ScanStorage.EXPORT_DIR;

    /**
     * One view per setting row; each whole row is clickable and is dispatched by id in onClick.
     */
    View cameraMenu, exportGalleryMenu, batchCropMenu, qualityMenu, filterMenu, folderMenu, docSizeMenu, cloudMenu;
    /**
     * Description views that change after a value is updated, by the pick listeners or
     * onActivityResult.
     */
    TextView qualityDescription, filterDescription, folderDescription, docSizeDescription;
    /**
     * Each checkbox shows its stored boolean and is flipped by a click anywhere on its row.
     */
    CheckBox cameraCheckBox, exportGalleryCheckBox, batchCropCheckBox;

    /**
     * Static and based on the application context, so other screens can read it without this
     * activity; false when never stored.
     */
    public static boolean isBatchCropPreview() {
        return SharedPrefs.getBoolean(EasyScannerApplication.getAppContext(),
                "batch_crop_preview", false);
    }

    public static boolean readNativeCameraPref() {
        return SharedPrefs.getBoolean(EasyScannerApplication.getAppContext(),
                "pref_native_camera", false);
    }

    /**
     * Looks up the stored 1-based size in the resource array and clamps zero or negative values to
     * the first entry. For example, the default "2" gives index 1, the second name.
     */
    public static String getDocSizeName() {
        String[] docSizes = EasyScannerApplication.getAppContext().getResources().getStringArray(R.array.docSizeSettingArray);
        int docSize = getDocSize() - 1;
        if (docSize < 0) {
            docSize = 0;
        }
        return docSizes[docSize];
    }

    public static int getDocSize() {
        // Integer.valueOf throws NumberFormatException if the stored string is not numeric.
        int index = Integer.valueOf(SharedPrefs.getString(EasyScannerApplication.getAppContext(),
                "pref_doc_size", "2"));
        return index;
    }

    public static boolean isExportToGallery() {
        return SharedPrefs.getBoolean(EasyScannerApplication.getAppContext(),
                "pref_export_gallery", false);
    }

    public static String getFilterName() {
        // Uses the same lookup as getDocSizeName against the filter array: a stored "1" reads
        // entry 0, and a stored "0" is also clamped to entry 0.
        String[] filters = EasyScannerApplication.getAppContext().getResources().getStringArray(R.array.filterSettingArray);
        int filterType = getFilter() - 1;
        if (filterType < 0) {
            filterType = 0;
        }
        return filters[filterType];
    }

    public static int getFilter() {
        // Defaults to "1" when nothing is stored; for example, a stored "12" comes back as 1.
        int value = Integer.valueOf(SharedPrefs.getString(EasyScannerApplication.getAppContext(),
                "pref_filter", "1"));
        // Values above 9 fall back to the first filter
        if (value > 9) {
            value = 1;
        }

        return value;
    }

    /**
     * Returns the stored path, or the export directory by default; setOutputFolder and
     * onActivityResult write the same key.
     */
    public static String getOutputFolder() {
        return SharedPrefs.getString(EasyScannerApplication.getAppContext(),
                "pref_output_folder", defaultOutputFolder);
    }

    public static String getQualityName() {
        // The default quality "2" maps to the second name in the quality array, and values below 1
        // clamp to the first.
        String[] qualities = EasyScannerApplication.getAppContext().getResources().getStringArray(R.array.qualitySettingArray);
        int quality = getQuality() - 1;
        if (quality < 0) {
            quality = 0;
        }
        return qualities[quality];
    }

    public static int getQuality() {
        // Unlike getFilter, no upper bound is applied to this value.
        int quality = Integer.valueOf(SharedPrefs.getString(EasyScannerApplication.getAppContext(),
                "pref_quality", "2"));
        return quality;
    }

    /**
     * Returns the same stored flag as readNativeCameraPref.
     */
    public static boolean isNativeCameraEnabled() {
        return readNativeCameraPref();
    }

    public static void enableNativeCamera() {
        // Only ever sets the flag to true; the camera row in onClick is what can set it back to
        // false.
        SharedPrefs.setBoolean(EasyScannerApplication.getAppContext(), "pref_native_camera", true);
    }

    // Copies the settings from the default shared preferences once
    public static void migrateSettings() {
        Context context = EasyScannerApplication.getAppContext();
        // The upgrade flag turns this into a no-op after the first complete run. It is written
        // last, so an exception part-way through leaves it unset and the copy runs again on the
        // next call.
        if (SharedPrefs.getBoolean(context, "KEY_PREF_SETTING_UPGRADE", false)) {
            return;
        }
        // Each value is copied from the default shared preferences, falling back to the same
        // default the getters use. An empty old store therefore yields the getter defaults.
        SharedPrefs.setBoolean(context, "pref_native_camera",
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        "pref_native_camera",
                        false));
        SharedPrefs.setString(context, "pref_quality",
                PreferenceManager.getDefaultSharedPreferences(context).getString("pref_quality", "2"));
        SharedPrefs.setString(context, "pref_filter",
                PreferenceManager.getDefaultSharedPreferences(context).getString("pref_filter", "1"));
        SharedPrefs.setString(context, "pref_output_folder",
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("pref_output_folder", defaultOutputFolder));
        SharedPrefs.setString(context, "pref_doc_size",
                PreferenceManager.getDefaultSharedPreferences(context).getString("pref_doc_size", "2"));
        SharedPrefs.setBoolean(context, "KEY_PREF_SETTING_UPGRADE", true);
    }

    public static void setOutputFolder(String folder) {
        // Unlike the picker result, this path is not checked against the storage root.
        SharedPrefs.setString(EasyScannerApplication.getAppContext(), "pref_output_folder", folder);
    }

    void initMenus() {
        // Used as end padding on the content area of the three checkbox rows only.
        int defaultPadding = (int)this.getResources().getDimension(R.dimen._32dp);
        cameraMenu = findViewById(R.id.cameraMenu);
        cameraMenu.setOnClickListener(this);
        // Set from storage when the screen is built; after that, the checkbox state is the source
        // that onClick writes back.
        cameraCheckBox = cameraMenu.findViewById(R.id.checkBox);
        cameraCheckBox.setChecked(readNativeCameraPref());
        cameraCheckBox.setVisibility(View.VISIBLE);
        View content = cameraMenu.findViewById(R.id.content);
        content.setPaddingRelative(0, 0, defaultPadding, 0);
        TextView title = cameraMenu.findViewById(R.id.title);
        title.setText(R.string.camera);
        TextView description = cameraMenu.findViewById(R.id.description);
        description.setText(R.string.take_photo_using_native_camera);

        exportGalleryMenu = findViewById(R.id.exportGalleryMenu);
        exportGalleryMenu.setOnClickListener(this);
        exportGalleryCheckBox = exportGalleryMenu.findViewById(R.id.checkBox);
        exportGalleryCheckBox.setChecked(isExportToGallery());
        exportGalleryCheckBox.setVisibility(View.VISIBLE);
        View exportGalleryContent = exportGalleryMenu.findViewById(R.id.content);
        exportGalleryContent.setPaddingRelative(0, 0, defaultPadding, 0);
        TextView exportGalleryTitle = exportGalleryMenu.findViewById(R.id.title);
        exportGalleryTitle.setText(R.string.auto_save_to_gallery);
        TextView exportGalleryDescription = exportGalleryMenu.findViewById(R.id.description);
        exportGalleryDescription.setText(R.string.auto_export_scanned_pages_to_gallery);

        batchCropMenu = findViewById(R.id.batchCropPreview);
        batchCropMenu.setOnClickListener(this);
        batchCropCheckBox = batchCropMenu.findViewById(R.id.checkBox);
        batchCropCheckBox.setChecked(isBatchCropPreview());
        batchCropCheckBox.setVisibility(View.VISIBLE);
        View batchCropContent = batchCropMenu.findViewById(R.id.content);
        batchCropContent.setPaddingRelative(0, 0, defaultPadding, 0);
        TextView batchCropTitle = batchCropMenu.findViewById(R.id.title);
        batchCropTitle.setText(R.string.crop_preview);
        TextView batchCropDescription = batchCropMenu.findViewById(R.id.description);
        batchCropDescription.setText(R.string.preview_document_cropping_before_applying_filters);

        qualityMenu = findViewById(R.id.qualityMenu);
        qualityMenu.setOnClickListener(this);
        qualityDescription = qualityMenu.findViewById(R.id.description);
        TextView qualityTitle = qualityMenu.findViewById(R.id.title);
        qualityTitle.setText(R.string.quality_it_will_affect_to_app_performance);
        // Initial text comes from the stored value, and QualityPickListener replaces it after a
        // new pick.
        qualityDescription.setText(getQualityName());

        filterMenu = findViewById(R.id.filterMenu);
        filterMenu.setOnClickListener(this);
        filterDescription = filterMenu.findViewById(R.id.description);
        TextView filterTitle = filterMenu.findViewById(R.id.title);
        filterTitle.setText(R.string.default_filter);
        // Initial text comes from the stored value, and FilterPickListener replaces it after a new
        // pick.
        filterDescription.setText(getFilterName());

        folderMenu = findViewById(R.id.folderMenu);
        folderMenu.setOnClickListener(this);
        TextView folderTitle = folderMenu.findViewById(R.id.title);
        folderTitle.setText(R.string.output_folder);
        folderDescription = folderMenu.findViewById(R.id.description);
        // Shows the raw path string, which is the same form onActivityResult stores and displays.
        folderDescription.setText(getOutputFolder());

        docSizeMenu = findViewById(R.id.docSizeMenu);
        docSizeMenu.setOnClickListener(this);
        docSizeDescription = docSizeMenu.findViewById(R.id.description);
        TextView docSizeTitle = docSizeMenu.findViewById(R.id.title);
        docSizeTitle.setText(R.string.output_pdf_document_size);
        docSizeDescription.setText(getDocSizeName());

        cloudMenu = findViewById(R.id.cloudMenu);
        cloudMenu.setOnClickListener(this);
        TextView cloudTitle = cloudMenu.findViewById(R.id.title);
        cloudTitle.setText(R.string.cloud_settings);
        View cloudDescription = cloudMenu.findViewById(R.id.description);
        // The cloud row has no description line, so that view is hidden and only the title shows.
        cloudDescription.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful result from the directory picker, which the folder row
        // starts with request code 111.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The path of the picked directory URI is the value that gets stored and shown.
            String path = uri.getPath();
            // Choosing the external storage root itself is refused with a toast, and the stored
            // folder stays unchanged.
            if (Environment.getExternalStorageDirectory().getPath().equals(path)) {
                Toast.makeText(this, R.string.can_not_save_to_root_folder, Toast.LENGTH_LONG).show();
            } else {
                SharedPrefs.setString(EasyScannerApplication.getAppContext(), "pref_output_folder", path);
                folderDescription.setText(path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The pick listeners receive the application context for their preference writes.
        Context context = EasyScannerApplication.getAppContext();
        RadioListDialog dialog;
        switch (view.getId()) {
            case R.id.cloudMenu:
                startActivity(new Intent(this, UploadToCloudActivity.class));
                break;
            case R.id.batchCropPreview:
                // Flips the box first and then stores its new state, so the stored value matches
                // what the checkbox shows.
                batchCropCheckBox.setChecked(!batchCropCheckBox.isChecked());
                SharedPrefs.setBoolean(EasyScannerApplication.getAppContext(), "batch_crop_preview", batchCropCheckBox.isChecked());
                // The logged id is the constant with the new true or false appended.
                CommonUtils.logItemEvent(analytics, "ITEM_ID_SETTINGS_BATCH_CROP_PREVIEW" + batchCropCheckBox.isChecked(), null, "CONTENT_TYPE_ACTION", "select_content");
                break;
            case R.id.cameraMenu:
                cameraCheckBox.setChecked(!cameraCheckBox.isChecked());
                SharedPrefs.setBoolean(EasyScannerApplication.getAppContext(), "pref_native_camera", cameraCheckBox.isChecked());
                CommonUtils.logItemEvent(analytics, "ITEM_ID_SETTINGS_TAKE_PHOTO_USING_NATIVE_CAM_" + cameraCheckBox.isChecked(), null, "CONTENT_TYPE_ACTION", "select_content");
                break;
            case R.id.filterMenu:
                dialog = new RadioListDialog(this);
                dialog.setItemsRes(R.array.filterSettingArray);
                dialog.setTitleRes(R.string.default_filter);
                // getFilter() is 1-based and the dialog index is 0-based, so a stored "1"
                // preselects the first item.
                dialog.setSelectedIndex(getFilter() - 1);
                dialog.setListener(new FilterPickListener(this, context));
                dialog.show();
                break;
            case R.id.exportGalleryMenu:
                exportGalleryCheckBox.setChecked(!exportGalleryCheckBox.isChecked());
                SharedPrefs.setBoolean(EasyScannerApplication.getAppContext(), "pref_export_gallery", exportGalleryCheckBox.isChecked());
                CommonUtils.logItemEvent(analytics, "ITEM_ID_SETTINGS_EXPORT_GALLERY" + exportGalleryCheckBox.isChecked(), null, "CONTENT_TYPE_ACTION", "select_content");
                break;
            case R.id.folderMenu:
                // Asks the picker for a single directory, allows creating new folders, and starts
                // at the current output folder.
                Intent i = new Intent(this, FilePickerActivity.class);
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
                i.putExtra("nononsense.intent.START_PATH", getOutputFolder());
                // Request code 111 must match the check in onActivityResult, or the chosen folder
                // is never saved.
                startActivityForResult(i, 111);
                break;
            case R.id.qualityMenu:
                dialog = new RadioListDialog(this);
                dialog.setItemsRes(R.array.qualitySettingArray);
                dialog.setTitleRes(R.string.quality);
                // Reads the raw stored quality directly, which is the same value getQuality()
                // parses, and turns it into a 0-based preselection.
                dialog.setSelectedIndex(Integer.valueOf(SharedPrefs.getString(context, "pref_quality", "2")) - 1);
                dialog.setListener(new QualityPickListener(this, context));
                dialog.show();
                break;
            case R.id.docSizeMenu:
                dialog = new RadioListDialog(this);
                dialog.setItemsRes(R.array.docSizeSettingArray);
                dialog.setTitleRes(R.string.output_pdf_document_size);
                dialog.setSelectedIndex(Integer.valueOf(SharedPrefs.getString(context,
                        "pref_doc_size", "2")) - 1);
                // The position picked for document size is handed to DocSizeCallback.
                dialog.setListener(new DocSizeCallback(this, context));
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // analytics must be set before any click handler or pick listener logs with it.
        analytics = FirebaseAnalytics.getInstance(this);

        // Runs after setContentView, so the row views exist when it looks them up.
        initMenus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like back, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Package-private, so FilterPickListener and QualityPickListener can log through the
     * activity's instance.
     */
    FirebaseAnalytics analytics;
}
