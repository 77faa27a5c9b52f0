/*
 * Checks PDF and JPEG export of scanned pages by reading the output files back with PdfBox. Before
 * each test, setUp writes two JPEGs to the cache: a 300x400 portrait page and a 400x300 landscape
 * page. Three tests feed these files to an exporter: ScanNode's document export, PdfExporter and
 * NativePdfWriter under the page-size setting, and the print adapter. A fourth test checks
 * DocItem's level-to-quality mapping, and assertPages is the shared check on page count and page
 * size.
 */
package app.pdf.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import app.scanner.util.PdfHelper;
import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.model.DocItem;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
    Context context;
    File dir;
    ArrayList<String> images = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "export");
        dir.mkdirs();
        // a portrait and a landscape page
        int[][] sizes = {{300, 400}, {400, 300}};
        for (int i = 0; i < sizes.length; i++) {
            // Each row gives width and then height, so page0 is 300 wide and 400 tall.
            Bitmap bitmap = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File f = new File(dir, "page" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(f.getPath());
        }
    }

    /**
     * Checks the page count and every page's media box; the 1-point tolerance absorbs rounding of
     * sizes measured in points.
     */
    public static void assertPages(String path, int count, PDRectangle size) throws Exception {
        try (PDDocument pdf = PDDocument.load(new File(path))) {
            assertEquals(count, pdf.getNumberOfPages());
            for (int i = 0; i < count; i++) {
                PDRectangle box = pdf.getPage(i).getMediaBox();
                assertEquals(size.getWidth(), box.getWidth(), 1);
                assertEquals(size.getHeight(), box.getHeight(), 1);
            }
        }
    }

    @Test
    public void documentExportsAsPdfOnePagePerImageInTheSettingsPageSize() throws Exception {
        // Sets up the conditions ScanStorage.init runs under: the data folder's parent exists and
        // the shadow environment reports external storage as mounted.
        new File(ScanStorage.DATA_DIR).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanStorage.init(context);
        // The document gets one child made with 3 for each decoded test image, so it holds two
        // children.
        ScanNode doc = ScanStorage.getInstance().getRoot().addChild(2, null, null, null);
        for (String image : images) {
            doc.addChild(3, BitmapFactory.decodeFile(image), null, null);
        }
        // This test expects setting 3 to give LETTER pages.
        SharedPrefs.setString(context, "pref_doc_size", "3");
        // 65 is the quality toQuality gives for level 4, and the PDF is written to dir under the
        // document's display name.
        String pdf = doc.exportPdfNamed(dir.getPath(), 65);
        assertEquals(new File(dir, doc.getDisplayName() + ".pdf").getPath(), pdf);
        assertPages(pdf, 2, PDRectangle.LETTER);

        // the other quality re-encodes the pages first; the JPEG export writes one file a page
        ArrayList<String> jpegs = ScanNode.exportImages(dir.getPath() + "/jpeg", doc.sortedChildren(), 13);
        assertEquals(2, jpegs.size());
        // At quality 13 the re-encoded first page must be smaller than that page's stored file.
        assertTrue(new File(jpegs.get(0)).length() < doc.sortedChildren().get(0).getFile().length());
        assertNotNull(BitmapFactory.decodeFile(jpegs.get(1)));
        DocItem.deleteRecursively(doc.getFile());
    }

    @Test
    public void pageSizeSettingAndNativeWriter() throws Exception {
        // Each setting is paired by index with the expected size below, so "9" should give A4.
        String[] setting = {"1", "2", "4", "5", "6", "9"};
        PDRectangle[] expected = {PDRectangle.A4, PDRectangle.A4, PDRectangle.LEGAL, PDRectangle.A3,
                PDRectangle.A5, PDRectangle.A4};
        for (int i = 0; i < setting.length; i++) {
            SharedPrefs.setString(context, "pref_doc_size", setting[i]);
            String out = new File(dir, "size" + i + ".pdf").getPath();
            PdfExporter.export(images, out, 65, false);
            assertPages(out, 2, expected[i]);
        }

        String out = new File(dir, "native.pdf").getPath();
        // The explicit A5 must take precedence, because the stored setting is still 9, which the
        // loop showed gives A4.
        new NativePdfWriter().write(PdfExporter.PageSize.A5, images, out, 65, false);
        assertPages(out, 2, PDRectangle.A5);
    }

    @Test
    public void jpegQualityFollowsTheLevel() {
        // Every expected pair fits quality = 13 x (level + 1): level 0 gives 13, level 4 gives 65,
        // and level 6 gives 91.
        int[] levels = {0, 1, 4, 6};
        int[] quality = {13, 26, 65, 91};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(quality[i], DocItem.toQuality(levels[i]));
        }
    }

    @Test
    public void printAdapterWritesThePagesAsPdf() throws Exception {
        PdfHelper.PdfPrintAdapter adapter = new PdfHelper.PdfPrintAdapter(context, images, "Trip");
        // The output is expected at 595 x 842 points, since 8.27 x 72 is about 595.4 and 11.69 x
        // 72 is about 841.7.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // info is read right after this call, so the layout callback must run before onLayout
        // returns.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, null);
        assertEquals(2, info[0].getPageCount());

        File out = new File(dir, "print.pdf");
        PageRange[][] written = new PageRange[1][];
        // try-with-resources closes the descriptor before the file is read back.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
            adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = pages;
                        }
                    });
        }
        assertNotNull(written[0]);
        // A4 is 8.27 x 11.69 inches of 72 points
        assertPages(out.getPath(), 2, new PDRectangle(595, 842));
    }
}
