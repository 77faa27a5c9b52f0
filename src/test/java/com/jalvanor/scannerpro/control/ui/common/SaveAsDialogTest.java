/*
 * Exercises the save-as dialog from the home document list, the page list and the page viewer, and
 * checks the files written under external storage and the share or open intents the success dialog
 * starts. Helpers build documents of coloured 60x80 pages, drive the shown dialog through type,
 * quality level and folder, and count PDF pages with PDFBox. The tests use folder entry 0 as the
 * default output folder or a just-picked one, 1 as Documents, 2 as Download, 3 as Pictures and 4
 * to open a folder picker. Each test starts from an emptied root with the choreographer paused and
 * the camera and storage permissions granted.
 */
package com.jalvanor.scannerpro.control.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalvanor.scannerpro.control.ui.page_list.PageListActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.MainActivityTest;
import com.jalvanor.scannerpro.control.ui.main.MainActivity;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.control.ui.page_preview.PagePreviewActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveAsDialogTest {
    @Before
    public void emptyStorage() throws Exception {
        MainActivityTest.emptyRoot();
        // Paused frames keep endlessly repeating animations from stopping idle() from reaching a
        // quiet looper.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ScanNode document(String name, int pages) throws Exception {
        // Adds a document under the root and gives each page its own colour, with green 0, 60 and
        // 120 for pages 1 to 3, so saved pages differ in content.
        ScanNode node = ScanStorage.getInstance().getRoot().addChild(2, null, null, null);
        node.setName(name);
        for (int i = 0; i < pages; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 60 * i, 40));
            node.addChild(3, bitmap, bitmap, null);
        }
        // The pause spaces creation times apart, and the home list's newest-first order follows
        // them.
        Thread.sleep(20);
        return node;
    }

    static Dialog saveAsDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Picks type, quality level and folder entry in the shown save-as dialog, saves and waits for the success dialog. */
    static Dialog save(int typeButton, int level, int folder) {
        Dialog dialog = saveAsDialog();
        // 0 keeps the type the dialog shows, which the kept-choice test relies on.
        if (typeButton != 0) {
            dialog.findViewById(typeButton).performClick();
        }
        ((SeekBar) dialog.findViewById(R.id.sbQuality)).setProgress(level);
        ((Spinner) dialog.findViewById(R.id.spSaveTo)).setSelection(folder);
        // Posted work runs before saving so the level and folder changes have taken effect.
        idle();
        dialog.findViewById(R.id.positiveButton).performClick();
        // Saving can finish later, so up to 20 idle rounds run until a newer dialog replaces the
        // save-as one. If none appears, the assertion below fails.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == dialog; i++) {
            idle();
        }
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success != dialog && success.isShowing());
        return success;
    }

    /**
     * The document is closed through try-with-resources after its pages are counted.
     */
    static int pages(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        }
    }

    @Test
    public void homeSavesTheSelectedDocumentsAsPdfsIntoDocumentsAndSharesThem() throws Exception {
        document("Receipts", 2);
        document("Letter", 1);
        document("Other", 1);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 1080x1920 so the RecyclerView has child views at
        // positions 0 to 2 to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // newest first: Other, Letter, Receipts
        list.getChildAt(1).performLongClick();
        idle();
        // After the long-click on Letter has started selection, a plain click adds Receipts; Other
        // stays unselected.
        list.getChildAt(2).performClick();
        idle();
        activity.findViewById(R.id.btSaveAs).performClick();
        idle();
        // a folder pick left without a folder puts the spinner back on the last real folder
        Spinner folders = saveAsDialog().findViewById(R.id.spSaveTo);
        // Entry 1, then the picker entry 4. The cancelled pick must put the spinner back on 1, not
        // on 0.
        folders.setSelection(1);
        idle();
        folders.setSelection(4);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, folders.getSelectedItemPosition());
        // PDF at the top level into entry 1, the public Documents directory.
        Dialog success = save(R.id.btSaveTypePdf, 4, 1);

        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        assertEquals(2, pages(new File(documents, "Receipts.pdf")));
        assertEquals(1, pages(new File(documents, "Letter.pdf")));
        // Exactly two files: each selected document gives one PDF named after it, and Other gives
        // none.
        assertEquals(2, documents.list().length);

        // middleButton on the success dialog shares: a chooser wrapping one SEND_MULTIPLE of
        // content URIs for the two PDFs.
        success.findViewById(R.id.middleButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("application/pdf", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
    }

    static PageListActivity open(ScanNode document) {
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageListActivity.class);
        intent.putExtra("INTENT_KEY_DOCUMENT_ID", document.getFileName());
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pageListSavesTheSelectedPagesAsImagesIntoDownload() throws Exception {
        ScanNode doc = document("Receipts", 3);
        PageListActivity activity = open(doc);
        // Selection mode comes first; clicks on rows 0 and 2 then select pages 1 and 3.
        activity.onSelectClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.bottom_multi_select_menu).findViewById(R.id.save).performClick();
        idle();
        // Images at level 0 into entry 2, the public Download directory, inside a folder named
        // after the document.
        Dialog success = save(R.id.btSaveTypeImage, 0, 2);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Receipts");
        String[] names = folder.list();
        Arrays.sort(names);
        // The names are page numbers in document order, so the gap left by the unselected page 2
        // shows.
        assertEquals(Arrays.asList("1.jpg", "3.jpg"), Arrays.asList(names));
        success.findViewById(R.id.middleButton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void viewerSavesItsPageAsPdfIntoAPickedFolderAndOpensIt() throws Exception {
        ScanNode doc = document("Receipts", 3);
        // The viewer opens on the second of three pages, so a one-page PDF shows that only the
        // viewed page is saved.
        ScanNode second = doc.sortedChildren().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagePreviewActivity.class);
        intent.putExtra("INTENT_KEY_DOCUMENT_ID", doc.getFileName());
        intent.putExtra("INTENT_KEY_START_PAGE_ID", second.getFileName());
        PagePreviewActivity viewer = Robolectric.buildActivity(PagePreviewActivity.class, intent).setup().get();
        idle();
        viewer.findViewById(R.id.save).performClick();
        idle();
        ((Spinner) saveAsDialog().findViewById(R.id.spSaveTo)).setSelection(4);
        idle();
        // Choosing entry 4 has already started FilePickerActivity. Answering it with a
        // FileProvider URI for a new Scans directory makes that directory entry 0.
        Intent pick = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        File picked = new File(Environment.getExternalStorageDirectory(), "Scans");
        picked.mkdirs();
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(viewer, "com.jalvanor.scannerpro.provider", picked)));
        idle();
        // Entry 0 is now the picked Scans directory.
        Dialog success = save(R.id.btSaveTypePdf, 4, 0);

        // The file name is not fixed here, so it is read from the directory listing.
        assertEquals(1, picked.list().length);
        File pdf = new File(picked, picked.list()[0]);
        assertEquals(1, pages(pdf));
        // negativeButton opens the file as ACTION_VIEW of the PDF through the app's FileProvider.
        success.findViewById(R.id.negativeButton).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(FileProvider.getUriForFile(viewer, "com.jalvanor.scannerpro.provider", pdf), open.getData());
    }

    @Test
    public void pageListSavesAllPagesAsOnePdfIntoAPickedFolderAndSharesIt() throws Exception {
        ScanNode doc = document("Receipts", 3);
        PageListActivity activity = open(doc);
        // The bottom_menu save, outside selection mode, takes every page into one PDF.
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.save).performClick();
        idle();
        Spinner folders = saveAsDialog().findViewById(R.id.spSaveTo);
        folders.setSelection(4);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker starts in the default output folder.
        assertEquals(ScanStorage.EXPORT_DIR, pick.getStringExtra("nononsense.intent.START_PATH"));
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        picked.mkdirs();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(activity, "com.jalvanor.scannerpro.provider", picked)));
        idle();
        // After the pick, the spinner sits on entry 0, and that entry's title is the picked path.
        assertEquals(0, folders.getSelectedItemPosition());
        assertEquals(picked.getPath(), ((SpinnerItem) folders.getItemAtPosition(0)).title);
        save(R.id.btSaveTypePdf, 4, 0).findViewById(R.id.middleButton).performClick();
        File pdf = new File(picked, "Receipts.pdf");
        assertEquals(3, pages(pdf));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A single file is shared as SEND with EXTRA_STREAM, where the home test's two files gave
        // SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.jalvanor.scannerpro.provider", pdf),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void qualityLevelsEstimateAndTheChoicesAreKeptButTheDefaultFolderStays() throws Exception {
        ScanNode doc = document("Receipts", 2);
        PageListActivity activity = open(doc);
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.save).performClick();
        idle();
        // five levels, the top one shown as 5: quality 65 passes the stored pages through, so the
        // estimate is their size on storage
        Dialog dialog = saveAsDialog();
        SeekBar bar = dialog.findViewById(R.id.sbQuality);
        // Level 4 on a 0 to 4 bar shows as 5: the label is the progress plus one.
        assertEquals(4, bar.getMax());
        assertEquals(4, bar.getProgress());
        assertEquals("5", ((TextView) dialog.findViewById(R.id.tvQuality)).getText().toString());
        long stored = 0;
        for (ScanNode page : doc.sortedChildren()) {
            stored += page.getImageFile().length();
        }
        // The summed stored file sizes are shown in kB with grouping and one optional decimal. For
        // example, 3,200 bytes give 3.125, which shows as 3.1 kB.
        assertEquals(new DecimalFormat("#,##0.#").format(stored / 1024.0) + " kB",
                ((TextView) dialog.findViewById(R.id.tvEstimatedSizeValue)).getText().toString());
        // Images at the top level into entry 3, Pictures; page 1 must match the stored file byte
        // for byte.
        save(R.id.btSaveTypeImage, 4, 3);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Receipts");
        assertTrue(Arrays.equals(Files.readAllBytes(doc.sortedChildren().get(0).getImageFile().toPath()),
                Files.readAllBytes(new File(gallery, "1.jpg").toPath())));

        // type, level and folder come back; the default folder is still the output folder
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.save).performClick();
        idle();
        Spinner folders = saveAsDialog().findViewById(R.id.spSaveTo);
        // Entry 3 and level 4 come back, but entry 0 reads EXPORT_DIR again rather than a saved
        // folder.
        assertEquals(3, folders.getSelectedItemPosition());
        assertEquals(ScanStorage.EXPORT_DIR, ((SpinnerItem) folders.getItemAtPosition(0)).title);
        assertEquals(4, ((SeekBar) saveAsDialog().findViewById(R.id.sbQuality)).getProgress());
        // the kept type saves images again; the lowest level encodes the pages again at quality 13
        save(0, 0, 0);
        // The expected bytes come from decoding the stored page and encoding it again at quality
        // 13 with the same library. Any other quality, or a plain copy, would differ.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(doc.sortedChildren().get(0).getImageFile().getPath())
                .compress(Bitmap.CompressFormat.JPEG, 13, jpeg);
        assertTrue(Arrays.equals(jpeg.toByteArray(),
                Files.readAllBytes(new File(ScanStorage.EXPORT_DIR, "Receipts/1.jpg").toPath())));
        // the kept lowest level is shown as 1
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.save).performClick();
        idle();
        // Level 0 shows as 1, the other end of the plus-one label.
        assertEquals("1", ((TextView) saveAsDialog().findViewById(R.id.tvQuality)).getText().toString());
    }
}
