/*
 * Drives the home screen and the page list through share, print, PDF preview and upload, and
 * checks the intents they start and the files those intents point to. Each test empties storage,
 * builds documents with the SaveAsDialogTest helpers, clicks through a menu or dialog and then
 * reads the started intent from the activity's shadow. The helpers sent and file unwrap a chooser
 * and turn a provider uri back into a file, so most checks end in a page count of the exported
 * PDF.
 */
package com.jalvanor.scannerpro.control.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalvanor.scannerpro.control.ui.common.SaveAsDialogTest.document;
import static com.jalvanor.scannerpro.control.ui.page_list.PageListActivityTest.clickPopupItem;
import static com.jalvanor.scannerpro.control.ui.page_list.PageListActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import app.pdf.export.PdfExportTest;
import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.MainActivity;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.control.ui.page_preview.PagePreviewActivity;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    @Before
    public void emptyStorage() throws Exception {
        // Storage is emptied before every test, so the lists hold only the documents a test
        // creates, and child positions 0 and 1 on the home list are those two documents.
        new SaveAsDialogTest().emptyStorage();
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "PAGE_LIST_GUIDE_KEY", true);
    }

    static MainActivity home() {
        // The package's own launch intent starts MainActivity as the launcher would; setup() takes
        // it through create, start and resume, and idle() then runs before callers look up views.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /** Home with two documents of 1 and 2 pages, both selected: a long press on one, a tap on the other. */
    static MainActivity homeWithAllSelected() throws Exception {
        document("Letter", 1);
        document("Receipts", 2);
        MainActivity activity = home();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Together the two selected documents hold 3 pages, which the print test expects in its
        // output.
        list.getChildAt(0).performLongClick();
        idle();
        list.getChildAt(1).performClick();
        idle();
        return activity;
    }

    static void shareAs(int choice) {
        // The latest dialog is the share dialog opened by the preceding click; choice is the id of
        // one of its buttons, such as R.id.btShareAsPdf or R.id.btShareAsImage.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    /** The send intent inside the chooser the activity started last. */
    static Intent sent(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity start; a share must arrive wrapped in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The read grant has to be on the inner send intent, since that is the intent the
        // receiving app gets together with the content uris.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /** The file behind a FileProvider uri: the provider's roots keep the file's path. */
    static File file(Uri uri) {
        // Only uris of the app's own provider authority pass; the uri's path is then used directly
        // as the file path and must name an existing file under the .temp folder of DATA_DIR.
        assertEquals("com.jalvanor.scannerpro.provider", uri.getAuthority());
        File file = new File(uri.getPath());
        assertTrue(file.getPath(), file.getPath().startsWith(ScanStorage.DATA_DIR + "/.temp/"));
        assertTrue(file.getPath(), file.isFile());
        return file;
    }

    @Test
    public void homeSelectedDocumentsShareAsOnePdfEach() throws Exception {
        MainActivity activity = homeWithAllSelected();
        activity.findViewById(R.id.btShare).performClick();
        idle();
        shareAs(R.id.btShareAsPdf);
        Intent send = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/pdf", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ArrayList<Integer> pages = new ArrayList<>();
        for (Uri uri : uris) {
            assertTrue(uri.getPath().endsWith(".pdf"));
            pages.add(SaveAsDialogTest.pages(file(uri)));
        }
        // Sorting frees the check from the order of the uris: one PDF of 1 page and one of 2 give
        // [1, 2], while a single merged PDF would give [3].
        pages.sort(null);
        assertEquals(Arrays.asList(1, 2), pages);
    }

    @Test
    public void pageListSharesAllPagesAsOnePdfAndSelectedPagesAsImages() throws Exception {
        PageListActivity activity = SaveAsDialogTest.open(document("Receipts", 3));
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.share).performClick();
        idle();
        shareAs(R.id.btShareAsPdf);
        Intent send = sent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // From the page list's bottom menu the whole 3-page document goes out as a single PDF
        // stream with ACTION_SEND.
        assertEquals(3, SaveAsDialogTest.pages(file(send.getParcelableExtra(Intent.EXTRA_STREAM))));

        // Tapping children 0 and 2 in selection mode picks the first and third pages, so two
        // images are expected.
        activity.onSelectClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.bottom_multi_select_menu).findViewById(R.id.share).performClick();
        idle();
        shareAs(R.id.btShareAsImage);
        send = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the header is read and no pixels are allocated, yet
            // outMimeType is filled in, which is enough to prove each shared file is a JPEG.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file(uri).getPath(), options);
            assertEquals("image/jpeg", options.outMimeType);
        }
    }

    @Test
    public void homeSelectedDocumentsPrintEveryPage() throws Exception {
        MainActivity activity = homeWithAllSelected();
        activity.findViewById(R.id.btMoreAction).performClick();
        idle();
        // Popup item 1 of the home screen's more-action menu prints the selection; the printed
        // file must hold all 3 pages, 1 from the first document and 2 from the second.
        clickPopupItem(1);
        // the phone's "Save as PDF" printer keeps the job in Download, on A4
        File printed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.app_name) + " Document.pdf");
        PdfExportTest.assertPages(printed.getPath(), 3, PDRectangle.A4);
    }

    @Test
    public void pdfPreviewOpensAViewerForTheDocumentAndForThePage() throws Exception {
        PageListActivity activity = SaveAsDialogTest.open(document("Receipts", 3));
        activity.findViewById(R.id.bottom_menu).findViewById(R.id.more).performClick();
        idle();
        // Popup item 2 of the page list's more menu opens the document's 3-page export in an
        // external PDF viewer.
        clickPopupItem(2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(3, SaveAsDialogTest.pages(file(view.getData())));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idle();
        // Robolectric records a started activity without launching it, so the preview is built
        // here from the intent the page tap started.
        PagePreviewActivity viewer = Robolectric.buildActivity(PagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        viewer.findViewById(R.id.bottomMenu).findViewById(R.id.more).performClick();
        idle();
        // The same menu position in the preview exports only the shown page, so the PDF it opens
        // has 1 page.
        clickPopupItem(2);
        view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals(1, SaveAsDialogTest.pages(file(view.getData())));
    }

    @Test
    public void homeSelectedDocumentsUploadAsOnePdfEach() throws Exception {
        MainActivity activity = homeWithAllSelected();
        activity.findViewById(R.id.btMoreAction).performClick();
        idle();
        // Popup item 0 hands the upload screen plain file paths under key_file_path instead of
        // uris; there is one PDF per selected document, so the counts sort to [1, 2].
        clickPopupItem(0);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadToCloudActivity.class.getName(), upload.getComponent().getClassName());
        ArrayList<Integer> pages = new ArrayList<>();
        for (String path : upload.getStringArrayListExtra("key_file_path")) {
            pages.add(SaveAsDialogTest.pages(new File(path)));
        }
        pages.sort(null);
        assertEquals(Arrays.asList(1, 2), pages);
    }
}
