/*
 * Robolectric tests of the settings screen, where each row is a view with a description, a
 * checkbox, or both. pick() picks an option in a row's radio-list dialog as a tap would, and a
 * freshly opened activity must then show the stored choices again. The folder row goes through the
 * file picker, and the storage root is refused. A separate test checks that migrateSettings()
 * copies values from the default shared preferences only once.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
    }

    static String description(Activity activity, int row) {
        // Reads the text of the description view inside the given row.
        return ((TextView) activity.findViewById(row).findViewById(R.id.description)).getText().toString();
    }

    static boolean checked(Activity activity, int row) {
        // Reads the state of the checkbox inside the given row.
        return ((CheckBox) activity.findViewById(row).findViewById(R.id.checkBox)).isChecked();
    }

    /** Opens the row's list dialog and checks its n-th option (1-based), as a tap would. */
    static void pick(Activity activity, int row, int option) {
        activity.findViewById(row).performClick();
        // Assumes the newest dialog is the row's RadioListDialog; any other dialog type fails the
        // cast.
        RadioListDialog dialog = (RadioListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Options are 1-based, so option 3 is radio child 2. The dialog closes itself once an
        // option is picked.
        dialog.radioGroup.getChildAt(option - 1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachRowKeepsItsChoiceAndShowsItAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingActivity activity = open();
        // These are the descriptions shown before any choice is made.
        assertEquals("Medium", description(activity, R.id.qualityMenu));
        assertEquals("Last used", description(activity, R.id.filterMenu));
        assertEquals("A4", description(activity, R.id.docSizeMenu));

        pick(activity, R.id.qualityMenu, 3);
        pick(activity, R.id.filterMenu, 4);
        pick(activity, R.id.docSizeMenu, 1);
        assertEquals("High", description(activity, R.id.qualityMenu));
        // Choices are stored as their option number in text, so picking option 3 stores "3", and
        // quality option 3 is described as "High".
        assertEquals("3", SharedPrefs.getString(context, "pref_quality", null));
        assertEquals("4", SharedPrefs.getString(context, "pref_filter", null));
        assertEquals("1", SharedPrefs.getString(context, "pref_doc_size", null));

        for (int row : new int[] {R.id.cameraMenu, R.id.exportGalleryMenu, R.id.batchCropPreview}) {
            // Each row is clicked once, turning on its flag, which the static getters below then
            // report.
            activity.findViewById(row).performClick();
        }
        assertTrue(SettingActivity.isNativeCameraEnabled());
        assertTrue(SettingActivity.isExportToGallery());
        assertTrue(SettingActivity.isBatchCropPreview());

        // output folder through the file picker; the storage root is refused
        activity.findViewById(R.id.folderMenu).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker opens at the current output folder.
        assertEquals(SettingActivity.getOutputFolder(), picker.getStringExtra("nononsense.intent.START_PATH"));
        // the picker answers with a uri of the app's FileProvider
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(activity, "com.jalvanor.scannerpro.provider", Environment.getExternalStorageDirectory())));
        // Answering with the storage root is refused with a toast.
        assertEquals(activity.getString(R.string.can_not_save_to_root_folder), ShadowToast.getTextOfLatestToast());
        File scans = new File(Environment.getExternalStorageDirectory(), "Scans");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(activity, "com.jalvanor.scannerpro.provider", scans)));
        // The Scans subfolder is accepted and becomes the output folder.
        assertEquals(scans.getPath(), SettingActivity.getOutputFolder());

        // A second activity must read back every choice made above.
        SettingActivity again = open();
        assertEquals("High", description(again, R.id.qualityMenu));
        // Filter option 4 is shown as "Gray" and size option 1 as "Auto".
        assertEquals("Gray", description(again, R.id.filterMenu));
        assertEquals("Auto", description(again, R.id.docSizeMenu));
        assertEquals(scans.getPath(), description(again, R.id.folderMenu));
        assertTrue(checked(again, R.id.cameraMenu) && checked(again, R.id.exportGalleryMenu)
                && checked(again, R.id.batchCropPreview));
        drawWindow(again);
    }

    static void drawWindow(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fails if the window has not been laid out, since Bitmap.createBitmap rejects a size of
        // zero. Each call overwrites target/settings.png.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingsMigrateOnceFromTheDefaultPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // Fills the default preferences from pref_settings; with false, this does nothing if they
        // were already set.
        PreferenceManager.setDefaultValues(context, R.xml.pref_settings, false);
        // Quality is changed to "4" in the default preferences so that the migration has a
        // non-default value to carry over.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_quality", "4").commit();

        SettingActivity.migrateSettings();
        // Quality comes out as 4 from the changed preference, and filter, size and folder come out
        // as 1, 2 and ScanStorage.EXPORT_DIR.
        assertEquals(4, SettingActivity.getQuality());
        assertEquals(1, SettingActivity.getFilter());
        assertEquals(2, SettingActivity.getDocSize());
        assertEquals(ScanStorage.EXPORT_DIR, SettingActivity.getOutputFolder());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_quality", "1").commit();
        // A second migration ignores the new "1", so quality stays at 4 and the migration runs
        // only once.
        SettingActivity.migrateSettings();
        assertEquals(4, SettingActivity.getQuality());
    }
}
