/*
 * Models the scan library as a tree backed by the file system, with type 1, 2 and 3 entries
 * created as FOLDER_ and DOC_ directories and PAGE_ .jpg files. Type, title, position,
 * last-modified time, preview image and children are cached in fields and filled lazily on first
 * read. addChild, appendCopies and removeChildren call refreshDerived to recompute them. Static
 * helpers export pages as images or PDF into a given directory or into the shared .temp directory
 * that ExpiredTempCleaner prunes, and most of them sort pages by page number first.
 */
package com.jalvanor.scannerpro.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.pdf.export.PdfExporter;
import app.scanner.util.PdfHelper;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A folder, document or page stored as a file or directory.
 */
public class ScanNode extends DocItem {

    /**
     * Filled from disk on the first getChildren call. An empty list is treated as not loaded, so a
     * node with no children rescans its directory on every call.
     */
    private ArrayList<ScanNode> children = new ArrayList<ScanNode>();
    /**
     * -1 means not read yet. Likewise, title null, lastModified -1, position -1 and imageFile null
     * mark values still to compute.
     */
    private int kind = -1;
    private String title = null;
    private String fileName = null;
    private long lastModified = -1;
    private ScanNode parent;
    /**
     * For pages this is the stored page number; for other nodes it is the child count, which
     * getNumberLabel uses as the padding width.
     */
    private int position = -1;
    /**
     * A page's own file, or the image of the first child in sorted order; null while no child has
     * one.
     */
    private File imageFile = null;

    /**
     * Creates a new entry on disk under parentNode and saves its config, plus the page and
     * original images when they are given. Non-page types get a directory and a default name, and
     * an IOException is thrown if mkdir fails.
     */
    private ScanNode(ScanNode parentNode, int typeItem, int nPage,
                     Bitmap page, Bitmap original, FileConfig fileConfig) throws IOException {
        ArrayList<ScanNode> nodes = parentNode.getChildren();
        String prefix = typeItem == 1 ? "FOLDER_"
                : (typeItem == 2 ? "DOC_" : "PAGE_");
        String postfix = typeItem == 3 ? ".jpg" : "";

        // The timestamp makes the name unique. When it collides, it is bumped by one until no such
        // file or sibling exists (a page without an image has no file yet), so two nodes created
        // in the same millisecond get different names.
        long suffix = System.currentTimeMillis();
        File f = new File(parentNode.getPath(), prefix + suffix + postfix);
        while (f.exists() || parentNode.findChild(f.getName()) != null) {
            suffix++;
            f = new File(parentNode.getPath(), prefix + suffix + postfix);
        }
        this.file = f;
        this.parent = parentNode;

        if (typeItem != 3) {
            if (!this.file.mkdir()) {
                throw new IOException("NEW_FILE_ERROR");
            }
        }

        String name = "";
        if (typeItem != 3) {
            // Pick the first default name that no sibling uses
            int i = 0;
            boolean valid = false;
            // With siblings named "Folder 1" and "Folder 2", i reaches 3 and the name becomes
            // "Folder 3". Type 2 builds the name from the document_s string resource instead.
            while (!valid) {
                i++;
                if (typeItem == 2) {
                    name = EasyScannerApplication.getAppContext().getString(R.string.document_s, String.valueOf(i)); // Document "x"
                } else {
                    name = "Folder " + i;
                }
                boolean m = true;
                for (ScanNode itemPath : nodes) {
                    if (name.equals(itemPath.getDisplayName())) {
                        m = false;
                    }
                }
                if (m) {
                    valid = true;
                }
            }
        }

        // A config passed by the caller is changed in place: nPage, and for non-pages the name,
        // are overwritten before saving.
        if (fileConfig == null) {
            fileConfig = new FileConfig();
        }

        if (typeItem != 3) {
            fileConfig.name = name;
        }

        fileConfig.nPage = nPage;
        saveConfig(fileConfig);

        if (page != null) {
            savePage(page);

        }

        if (original != null) {
            saveOriginal(original);
        }
    }

    /**
     * @param parentNode parent
     * @param f          file is the child
     */
    private ScanNode(ScanNode parentNode, File f) {
        this.file = f;
        this.parent = parentNode;
    }


    /**
     * Returns null when the file is gone or DocItem reports a type of zero or less, so
     * loadChildren keeps only entries it recognises as nodes.
     */
    private static ScanNode loadNode(ScanNode parentNode, File file) {
        ScanNode item = new ScanNode(parentNode, file);
        if (!item.getFile().exists()) return null;
        if (item.getType() <= 0) return null;
        return item;
    }


    /**
     * The root has no parent, so getNumberLabel, which reads the parent, applies only to nodes
     * below it.
     */
    static ScanNode loadRoot(String dataDir, String rootFolderName) {
        return loadNode(null, new File(dataDir, rootFolderName));
    }

    /**
     * Sorts a copy of files by page order and writes dir/name.pdf. With quality 65 the stored
     * image files go to PdfExporter unchanged, and nodes without an image are skipped. Any other
     * quality re-encodes the images into a new .temp subfolder through exportNodes first.
     */
    public static String exportPdf(String dir, String name, ArrayList<ScanNode> files, int quality) throws IOException {
        File folder = new File(dir);
        boolean success = true;
        if (!folder.exists()) success = folder.mkdirs();
        if (!success) throw new IOException("SAVE_ERROR");
        ArrayList<ScanNode> outFiles = new ArrayList<ScanNode>(files);
        Collections.sort(outFiles, NodeComparators.comparatorFor(3));
        ArrayList<String> paths;
        if (quality == 65) {
            paths = new ArrayList<String>();
            for (ScanNode item : outFiles) {
                if (item.getImageFile() != null) {
                    paths.add(item.getImageFile().getPath());
                }
            }
        } else {
            paths = exportNodes(outFiles, quality);
        }
        String path = dir + File.separator + name + ".pdf";
        try {
            PdfExporter.export(paths, path, quality, false);
        } catch (PdfExporter.ExportException e) {
            e.printStackTrace();
            throw new IOException("SAVE_ERROR");
        }
        return path;
    }

    /**
     * Writes one image per node into dirName, named "<label>.<extension>". A node that runs out
     * of memory while decoding is skipped, so the returned list can be shorter than files.
     */
    public static ArrayList<String> exportImages(String dirName, ArrayList<ScanNode> files, int quality) throws IOException {
        File folder = new File(dirName);
        boolean success = true;
        if (!folder.exists()) success = folder.mkdirs();
        if (!success) throw new IOException("SAVE_ERROR");

        ArrayList<String> outFiles = new ArrayList<String>();
        for (ScanNode item : files) {
            if (quality == 65) {
                // The output path is dirName/label.extension, so a page labelled "03. Receipt"
                // keeps its number in the exported name.
                File f = new File(dirName + File.separator + item.getLabel() + "." + item.getExtension());
                copyFile(item.getImageFile(), f);
                outFiles.add(f.getPath());
            } else {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFile().getAbsolutePath());
                    File f = new File(dirName + File.separator + item.getLabel() + "." + item.getExtension());
                    saveBitmap(f, bitmap, quality);
                    outFiles.add(f.getPath());
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return outFiles;
    }

    /**
     * Re-encodes files into a new .temp subfolder named "<parent label>_<current millis>", taken
     * from the first node's parent. An empty list throws SAVE_ERROR after tempDir() has already
     * made sure .temp exists.
     */
    public static ArrayList<String> exportNodes(ArrayList<ScanNode> files, int quality) throws IOException {
        String temp = tempDir();
        if (files.size() <= 0) throw new IOException("SAVE_ERROR");
        String parentDisplay = files.get(0).getParent().getLabel();
        String dirName = temp + File.separator + parentDisplay + "_" + String.valueOf(System.currentTimeMillis());
        return exportImages(dirName, files, quality);
    }

    public static String exportPdfToTemp(ArrayList<ScanNode> files, int quality) throws IOException {
        String temp = tempDir();
        if (files.size() <= 0) throw new IOException("SAVE_ERROR");
        String parentDisplay = files.get(0).getParent().getLabel();
        return exportPdf(temp, parentDisplay, files, quality);
    }

    /**
     * Starts the background temp cleanup and returns at once.
     */
    public static void cleanExpiredTemp() {
        new ExpiredTempCleaner().start();
    }

    /**
     * Creates .temp under DATA_DIR when it is missing and returns its path; ExpiredTempCleaner
     * prunes this same directory.
     */
    static String tempDir() throws IOException {
        String temp = ScanStorage.DATA_DIR + File.separator + ".temp";
        File folder = new File(temp);
        boolean success = true;
        if (!folder.exists()) success = folder.mkdirs();
        if (!success) throw new IOException("SAVE_ERROR");
        return temp;
    }

    /**
     * Returns a sorted copy and leaves the cached children list in its listing order.
     */
    public ArrayList<ScanNode> sortedChildren() {
        ArrayList<ScanNode> children = new ArrayList<ScanNode>(getChildren());
        Collections.sort(children, NodeComparators.comparatorFor(3));
        return children;
    }

    /**
     * Assigns 1..n in page order and writes only the numbers that change. After page 2 of four is
     * deleted, the pages numbered 1,3,4 become 1,2,3. A write failure is printed and stops the
     * loop.
     */
    private void renumberChildren() {
        try {
            ArrayList<ScanNode> children = sortedChildren();
            for (int i = 1; i <= children.size(); i++) {
                if (children.get(i - 1).getNPage() != i) {
                    children.get(i - 1).setNPage(i);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updatePosition() {
        position = getType() == 3 ? super.getNPage() : getChildren().size();
    }

    private void refreshDerived() {
        updatePosition();
        updateLastModified();
        updateImageFile();
    }

    /**
     * Estimates the output bytes for this page or for all children. cancelled.get(0) is checked
     * before each item, and the method returns 0 once it is true. Quality 65 adds up stored file
     * lengths; other qualities decode each image and add its compressedSize.
     */
    public long calculateSize(int quality, ArrayList<Boolean> cancelled) throws IOException {
        ArrayList<ScanNode> sources;
        if (getType() == 3) {
            sources = new ArrayList<ScanNode>();
            sources.add(this);
        } else {
            sources = new ArrayList<ScanNode>(getChildren());
        }
        long size = 0;
        for (ScanNode item : sources) {
            if (cancelled.get(0)) {
                return 0;
            }
            if (quality == 65) {
                size += item.getImageFile().length();
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFile().getAbsolutePath());
                size += compressedSize(bitmap, quality);
                bitmap.recycle();
            }
        }
        return size;
    }

    public ScanNode addChild(int typeItem, Bitmap page, Bitmap original, FileConfig fileConfig) throws IOException {
        ArrayList<ScanNode> children = getChildren();
        // A new page is numbered one past the child count, for example 4 in a document with three
        // pages; other types get 0.
        int nPage = typeItem == 3 ? children.size() + 1 : 0;
        ScanNode item = new ScanNode(this, typeItem, nPage, page, original, fileConfig);
        // getChildren() above already loaded the children, so this add does not trigger a
        // reload that would list the new node twice.
        this.children.add(item);
        refreshDerived();
        return item;
    }

    public ArrayList<String> exportTo(String dir, int quality) throws IOException {
        ArrayList<ScanNode> sources;
        String target;
        if (getType() == 3) {
            target = parent != null ? dir + File.separator + parent.getLabel() : dir;
            sources = new ArrayList<ScanNode>();
            sources.add(this);
        } else {
            target = dir + File.separator + getLabel();
            sources = sortedChildren();
        }
        return exportImages(target, sources, quality);
    }

    /**
     * Clones each incoming node under this node, copying its config, image and original, and
     * numbers the clones after getNPage(). With 5 children, two copies become 6 and 7. A null or
     * empty list returns an empty list without touching disk.
     */
    public ArrayList<ScanNode> appendCopies(ArrayList<ScanNode> incoming) throws IOException {
        ArrayList<ScanNode> copies = new ArrayList<ScanNode>();
        if (incoming == null || incoming.size() <= 0) {
            return copies;
        }
        ArrayList<ScanNode> current = getChildren();
        int counter = getNPage();
        for (ScanNode src : incoming) {
            counter++;
            ScanNode clone = new ScanNode(this, src.getType(), counter, null, null, src.loadConfig());
            copyFile(src.getFile(), clone.getFile());
            copyFile(src.getOriginalFile(), clone.getOriginalFile());
            // current is the cached children list, so the clones appear without a reload.
            current.add(clone);
            copies.add(clone);
        }
        refreshDerived();
        return copies;
    }

    /**
     * A page is passed alone under "parentLabel_label" and a document passes its pages in page
     * order under its label. Any other type passes no paths and an empty name.
     */
    public void shareNode(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        String name;
        if (getType() == 3) {
            name = parent != null ? parent.getLabel() + "_" + getLabel() : getLabel();
            paths.add(getPath());
        } else if (getType() == 2) {
            name = getLabel();
            for (ScanNode child : sortedChildren()) {
                paths.add(child.getPath());
            }
        } else {
            name = "";
        }
        PdfHelper.printDocument(context, paths, name);
    }

    public void shareNodes(Context context, ArrayList<ScanNode> items) {
        // Sorts the caller's list in place.
        Collections.sort(items, NodeComparators.comparatorFor(3));
        ArrayList<String> paths = new ArrayList<String>();
        for (ScanNode item : items) {
            paths.add(item.getPath());
        }
        PdfHelper.printDocument(context, paths, getLabel());
    }

    public void shareFiles(Context context, ArrayList<ScanNode> items, String label) {
        ArrayList<String> paths = new ArrayList<String>();
        for (ScanNode item : items) {
            paths.add(item.getPath());
        }
        PdfHelper.printDocument(context, paths, label);
    }

    @Override
    public void setName(String name) throws IOException {
        super.setName(name);
        this.title = name;
    }

    /**
     * Matches the file name, such as PAGE_<millis>.jpg, not the display name, and loads the
     * children first if needed.
     */
    public ScanNode findChild(String childName) {
        ArrayList<ScanNode> children = getChildren();
        for (ScanNode child : children) {
            if (childName.equals(child.getFileName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * A page's PDF is named "parentLabel _ label", with spaces around the underscore, unlike the
     * name built in shareNode.
     */
    public String exportPdfNamed(String dir, int quality) throws IOException {
        String name;
        ArrayList<ScanNode> sources;
        if (getType() == 3) {
            name = parent != null ? parent.getLabel() + " _ " + getLabel() : getLabel();
            sources = new ArrayList<ScanNode>();
            sources.add(this);
        } else {
            name = getLabel();
            sources = sortedChildren();
        }
        return exportPdf(dir, name, sources, quality);
    }

    @Override
    public void setNPage(int nPage) throws IOException {
        super.setNPage(nPage);
        this.position = nPage;
    }

    /**
     * Removes and deletes children whose file name equals one of the entries in paths and ignores
     * null or empty entries, so callers pass names rather than full paths. For documents the
     * remaining pages are then renumbered 1..n.
     */
    public void removeChildren(ArrayList<String> paths) throws IOException {
        ArrayList<ScanNode> children = getChildren();
        Iterator<ScanNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            ScanNode item = iterator.next();
            boolean match = false;
            for (String path : paths) {
                if (path != null && path.length() > 0 && path.equals(item.getFileName())) {
                    match = true;
                    break;
                }
            }
            if (match) {
                // Removing through the iterator lets the cached list change during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
                item.deleteFiles();
            }
        }
        if (getType() == 2) {
            renumberChildren();
        }
        refreshDerived();
    }

    public ArrayList<String> exportTempImages(int quality) throws IOException {
        ArrayList<ScanNode> sources;
        if (getType() == 3) {
            sources = new ArrayList<ScanNode>();
            sources.add(this);
        } else {
            sources = sortedChildren();
        }
        return exportNodes(sources, quality);
    }

    @Override
    public int getNPage() {
        if (position < 0) {
            updatePosition();
        }
        return position;
    }

    public String exportToTemp(int quality) throws IOException {
        return exportPdfNamed(tempDir(), quality);
    }

    /**
     * Changes only the in-memory position and writes nothing; the next refreshDerived overwrites
     * it.
     */
    public void setPositionOnly(int pos) {
        position = pos;
    }

    @Override
    public String getDisplayName() {
        if (title == null) {
            title = super.getDisplayName();
        }
        return title;
    }

    @Override
    public int getType() {
        if (kind < 0) {
            kind = super.getType();
        }
        return kind;
    }

    @Override
    public long getLastModified() {
        if (lastModified < 0) {
            updateLastModified();
        }
        return lastModified;
    }

    public File getImageFile() {
        if (imageFile == null) {
            updateImageFile();
        }
        return imageFile;
    }

    public ArrayList<ScanNode> getChildren() {
        if (children.size() == 0) {
            loadChildren();
        }
        return children;
    }

    public String getLabel() {
        if (getType() == 3) {
            if (!TextUtils.isEmpty(getDisplayName())) {
                return getNumberLabel() + ". " + getDisplayName();
            } else {
                return getNumberLabel();
            }
        }
        return getDisplayName();
    }

    /**
     * Pads the page number to the digit count of the parent's position, which for a document is
     * its child count. With 12 pages, page 3 becomes "03".
     */
    public String getNumberLabel() {
        int length = String.valueOf(parent.getNPage()).length();
        String format = "%0" + length + "d";
        return String.format(format, getNPage());
    }

    public String getFileName() {
        if (fileName == null) {
            fileName = file.getName();
        }
        return fileName;
    }

    public ScanNode getParent() {
        return parent;
    }

    /**
     * Rebuilds the list from the directory listing with new ScanNode objects, so caches held in
     * the old instances are dropped. Returns at once for a plain file.
     */
    void loadChildren() {
        if (file.isFile()) return;
        children.clear();
        File[] files = file.listFiles();
        if (files == null) return;
        for (File f : files) {
            ScanNode item = loadNode(this, f);
            if (item != null) {
                children.add(item);
            }
        }
    }

    /**
     * For a folder this recurses: the first sorted child's image is in turn its own first child's
     * image, down to a page.
     */
    public void updateImageFile() {
        File path;
        if (getType() == 3) {
            path = file;
        } else {
            ArrayList<ScanNode> children = sortedChildren();
            path = children.size() > 0 ? children.get(0).getImageFile() : null;
        }
        imageFile = path;
    }

    /**
     * Pages take the value from DocItem. Other nodes take the newest modification time among their
     * direct children's files, and fall back to the current time when there are no children or all
     * report 0.
     */
    public void updateLastModified() {
        ArrayList<ScanNode> children = getChildren();
        long last;
        if (getType() == 3) {
            last = super.getLastModified();
        } else {
            lastModified = 0;
            for (ScanNode item : children) {
                lastModified = lastModified > item.file.lastModified() ?
                        lastModified : item.file.lastModified();
            }
            if (lastModified != 0) return;
            last = System.currentTimeMillis();
        }
        lastModified = last;
    }
}
