/*
 * Owns the single ScanStorage instance and the fixed paths of the library under external storage.
 * init creates the data, root and ads directories one at a time with mkdir, then checks the media
 * state and builds the instance, whose constructor loads the root node. search looks only at the
 * root's direct children.
 */
package com.jalvanor.scannerpro.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ScanStorage {

    /**
     * Created lazily by getInstance; later calls return the same object with the same cached root.
     */
    private static ScanStorage _storage = null;
    private ScanNode rootNode;

    public static final String DATA_DIR = Environment.getExternalStorageDirectory() + File.separator + ".com.jalvanor.scanner.data";
    public static final String ROOT_FOLDER_DIR = DATA_DIR + File.separator + "FOLDER_ROOT";
    public static final String EXPORT_DIR = Environment.getExternalStorageDirectory() + File.separator + "EasyScanner";
    private static final String ADS_DIR = DATA_DIR + File.separator + ".ads";
    private static final String ADS_FILE = ADS_DIR + File.separator + "ads.json";

    private ScanStorage() {
        if (rootNode == null) {
            // loadRoot returns null when FOLDER_ROOT does not exist, so init must create it before
            // the first getInstance call.
            rootNode = ScanNode.loadRoot(DATA_DIR, "FOLDER_ROOT");
        }
    }

    public static ScanStorage getInstance() {
        if (_storage == null) {
            _storage = new ScanStorage();
        }
        return _storage;
    }

    public static void init(Context context) throws IOException {

        File folder = new File(DATA_DIR);
        boolean success = true;

        if (!folder.exists()) {
            success = folder.mkdir();
        }

        if (!success) {
            throw new IOException("Can not create folder: .com.jalvanor.scanner.data");
        }

        folder = new File(ROOT_FOLDER_DIR);
        success = true;

        if (!folder.exists()) {
            success = folder.mkdir();
        }

        if (!success) {
            throw new IOException("Can not create folder: FOLDER_ROOT");
        }

        folder = new File(ADS_DIR);
        success = true;

        if (!folder.exists()) {
            success = folder.mkdir();
        }

        if (!success) {
            throw new IOException("Can not create folder: FOLDER_ROOT");
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("EXTERNAL_STORAGE_MEDIA_NOT_MOUNTED");
        }
        getInstance();
    }

    /**
     * Matches substrings of labels without regard to case, so "inv" finds "Invoices". Results are
     * sorted through comparator type 3, which orders these non-page nodes by label.
     */
    public ArrayList<ScanNode> search(String needle) {
        // Search by name
        ArrayList<ScanNode> result = new ArrayList<ScanNode>();

        for (ScanNode folder : rootNode.getChildren()) {
            if (folder.getLabel().toLowerCase().contains(needle.toLowerCase())) {
                result.add(folder);
            }
        }

        Collections.sort(result, NodeComparators.comparatorFor(3));

        return result;
    }

    public ScanNode getRoot() {
        return rootNode;
    }

}
