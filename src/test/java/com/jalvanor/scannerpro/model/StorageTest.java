/*
 * Robolectric tests of the on-disk scan tree behind the ScanStorage singleton: documents under a
 * root node and pages under each document. Each test starts by deleting everything under the root
 * folder and reloading the root, because the singleton keeps its state between tests. The helpers
 * build documents whose pages are small solid bitmaps and read back labels and page numbers. The
 * tests cover renaming, copying, removing and renumbering pages, last-modified times, sorting and
 * search, importing projects from the older EasyScanner layout, and clearing expired temp files.
 */
package com.jalvanor.scannerpro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Root node of the storage tree, fetched again in each setUp after ScanStorage.init.
     */
    ScanNode root;

    /**
     * A 60x80 opaque bitmap filled with one colour.
     */
    static Bitmap page(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The tests pass 2 to addChild for documents and 3 for pages. Page i gets red 40*i, so page 2
     * is rgb(80, 90, 200); up to seven pages keep the red value at 240 or below. The second bitmap
     * of each page is plain white.
     */
    static ScanNode document(ScanNode root, String name, int pages) throws Exception {
        ScanNode doc = root.addChild(2, null, null, null);
        doc.setName(name);
        for (int i = 0; i < pages; i++) {
            doc.addChild(3, page(Color.rgb(40 * i, 90, 200)), page(Color.WHITE), null);
        }
        return doc;
    }

    /**
     * Uses getLabel, which in these tests matches the name given to the document.
     */
    static ArrayList<String> names(ArrayList<ScanNode> nodes) {
        ArrayList<String> names = new ArrayList<>();
        for (ScanNode node : nodes) {
            names.add(node.getLabel());
        }
        return names;
    }

    @Before
    public void setUp() throws Exception {
        // the storage singleton outlives a test, its folders don't: start each test from an empty tree
        new File(ScanStorage.DATA_DIR).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks external storage as mounted so that storage set-up sees it available.
        ScanStorage.init(RuntimeEnvironment.getApplication());
        root = ScanStorage.getInstance().getRoot();
        // Deletes every entry under the root folder, then reloads so the in-memory children match
        // the empty disk.
        for (File f : root.getFile().listFiles()) {
            DocItem.deleteRecursively(f);
        }
        root.loadChildren();
    }

    @Test
    public void documentLifeOnStorage() throws Exception {
        // After init the root folder exists on disk.
        assertTrue(new File(ScanStorage.ROOT_FOLDER_DIR).isDirectory());
        ScanNode doc = document(root, "Receipts", 3);
        assertEquals(3, doc.getChildren().size());
        // Adding a page writes its original image as a file.
        assertTrue(doc.getChildren().get(0).getOriginalFile().isFile());
        doc.setName("Invoices");
        root.loadChildren();
        // The old node's file name still finds the renamed document after a reload, so renaming
        // changes the display name but keeps the file name.
        doc = root.findChild(doc.getFileName());
        assertEquals("Invoices", doc.getDisplayName());
        ScanNode other = document(root, "Other", 1);

        // copy two pages into the other document, then move the third one
        ArrayList<ScanNode> pages = doc.sortedChildren();
        // Two calls append 2 and then 1 copies to the document's own page, giving 4 pages.
        other.appendCopies(new ArrayList<>(pages.subList(0, 2)));
        other.appendCopies(new ArrayList<>(pages.subList(2, 3)));
        // Removing the copied third page from the source completes the move, leaving 2 pages
        // there.
        doc.removeChildren(new ArrayList<>(Arrays.asList(pages.get(2).getFileName())));
        assertEquals(2, doc.getChildren().size());
        assertEquals(4, other.getChildren().size());
        // The appended pages continue the numbering in sorted order.
        assertEquals(Arrays.asList("1", "2", "3", "4"), pageNumbers(other));

        // delete the first page: the rest are renumbered
        doc.removeChildren(new ArrayList<>(Arrays.asList(pages.get(0).getFileName())));
        // Of the 2 remaining pages the first is removed, and the one left becomes page 1.
        assertEquals(Arrays.asList("1"), pageNumbers(doc));
        // Removing a page deletes its file on disk.
        assertFalse(pages.get(0).getFile().exists());

        root.removeChildren(new ArrayList<>(Arrays.asList(doc.getFileName())));
        // Removing a document through the root deletes its folder on disk.
        assertFalse(doc.getFile().exists());
        root.loadChildren();
        assertEquals(Arrays.asList("Other"), names(root.getChildren()));
    }

    @Test
    public void emptyDocumentAndOneWithoutItsNewestPageTakeTheirTimes() throws Exception {
        // A new document with no pages still gets a last-modified time above zero.
        assertTrue(root.addChild(2, null, null, null).getLastModified() > 0);
        ScanNode doc = document(root, "Receipts", 2);
        ArrayList<ScanNode> pages = doc.sortedChildren();
        pages.get(0).getFile().setLastModified(1000000000000L);
        pages.get(1).getFile().setLastModified(2000000000000L);
        // The document takes its newest page's time: the larger of the two times set above.
        doc.updateLastModified();
        assertEquals(2000000000000L, doc.getLastModified());
        doc.removeChildren(new ArrayList<>(Arrays.asList(pages.get(1).getFileName())));
        // removeChildren updates the time by itself; without the newest page the document falls
        // back to the time of the page that remains.
        assertEquals(1000000000000L, doc.getLastModified());
    }

    /**
     * Page numbers come from getNPage, listed in sortedChildren order.
     */
    static ArrayList<String> pageNumbers(ScanNode doc) {
        ArrayList<String> numbers = new ArrayList<>();
        for (ScanNode page : doc.sortedChildren()) {
            numbers.add(String.valueOf(page.getNPage()));
        }
        return numbers;
    }

    @Test
    public void documentsSortByNameAndDateAndAreFoundByName() throws Exception {
        ScanNode b = document(root, "beta", 1);
        ScanNode a = document(root, "Alpha", 1);
        ScanNode c = document(root, "Gamma notes", 1);
        long now = System.currentTimeMillis();
        // beta is the newest, Gamma the oldest
        long[] times = {now, now - 60000, now - 120000};
        ScanNode[] docs = {b, a, c};
        for (int i = 0; i < 3; i++) {
            // Each document has one page, and the document's date is expected to follow that
            // page's file time after the reload.
            docs[i].getChildren().get(0).getFile().setLastModified(times[i]);
        }
        root.loadChildren();
        ArrayList<ScanNode> list = root.getChildren();

        // Mode 3 sorts by name without regard to case: a plain ordinal sort would put "Gamma
        // notes" before "beta". Mode 4 reverses it.
        list.sort(NodeComparators.comparatorFor(3));
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma notes"), names(list));
        list.sort(NodeComparators.comparatorFor(4));
        assertEquals(Arrays.asList("Gamma notes", "beta", "Alpha"), names(list));
        // Mode 1 sorts oldest first (now-120000, now-60000, now); mode 2 sorts newest first.
        list.sort(NodeComparators.comparatorFor(1));
        assertEquals(Arrays.asList("Gamma notes", "Alpha", "beta"), names(list));
        list.sort(NodeComparators.comparatorFor(2));
        assertEquals(Arrays.asList("beta", "Alpha", "Gamma notes"), names(list));

        // Search matches part of a name without regard to case, so "NOTE" finds "Gamma notes", and
        // a name that no document contains gives an empty list.
        assertEquals(Arrays.asList("Gamma notes"), names(ScanStorage.getInstance().search("NOTE")));
        assertEquals(Arrays.asList("Alpha"), names(ScanStorage.getInstance().search("alP")));
        assertTrue(ScanStorage.getInstance().search("delta").isEmpty());
    }

    @Test
    public void oldProjectsAreImportedAndOldTempFilesCleaned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File project = new File(context.getFilesDir(), "EasyScanner/Trip");
        File config = new File(project, ".config");
        config.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(project, "scan1.jpg"))) {
            page(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(config, "original_scan1.jpg"))) {
            page(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileWriter out = new FileWriter(new File(config, "config_scan1.json"))) {
            out.write("{\"pageNum\":1,\"rotate\":90,\"flip\":0,\"filterMode\":2,\"brightness\":0,"
                    + "\"contrast\":0,\"saturation\":0,\"cropPoints\":[{\"x\":1,\"y\":2}]}");
        }

        // Import moves the project into the scan tree and removes the old folder once every page
        // is copied.
        ProjectImporter.importProjects(context);

        assertFalse(new File(context.getFilesDir(), "EasyScanner").exists());
        // Read without reloading, so the importer is expected to add the document to the in-memory
        // root.
        ScanNode doc = root.getChildren().get(0);
        assertEquals("Trip", doc.getDisplayName());
        ScanNode imported = doc.getChildren().get(0);
        FileConfig pageConfig = imported.loadConfig();
        // The page's config name is the image's file name without its extension, and rotation and
        // crop points come from the JSON.
        assertEquals("scan1", pageConfig.name);
        assertEquals(90, pageConfig.rotate);
        assertEquals(2, pageConfig.cropPoints.get(0).y);
        assertTrue(imported.getFile().length() > 0 && imported.getOriginalFile().length() > 0);

        File temp = new File(ScanNode.tempDir());
        File old = new File(temp, "old.pdf");
        File fresh = new File(temp, "fresh.pdf");
        old.createNewFile();
        fresh.createNewFile();
        // One file is set 25 hours back and the other keeps the current time, so the cleaner's age
        // cutoff must lie between the two.
        old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        new ExpiredTempCleaner().run();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void oldProjectWhosePageFailsToCopyIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File project = new File(context.getFilesDir(), "EasyScanner/Trip");
        // the page's original is unreadable (a folder here), so copying it fails
        new File(project, ".config/original_scan1.jpg").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(project, "scan1.jpg"))) {
            page(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProjectImporter.importProjects(context);
        // When a page fails to copy, the old project folder and its page file stay in place.
        assertTrue(new File(project, "scan1.jpg").isFile());
    }
}
