/*
 * Works like the ascending comparator with the operands swapped, so nodes sort newest first. The
 * long difference is reduced to -1, 0 or 1, and each comparison logs two lines.
 */
package com.jalvanor.scannerpro.model;

import java.util.Comparator;

import app.scanner.util.DebugLog;

final class ModifiedDescComparator implements Comparator<ScanNode> {
    @Override
    public int compare(ScanNode file1, ScanNode file2) {
        long temp = file2.getLastModified() - file1.getLastModified();

        DebugLog.log("Comparator file1.lastModified = " + file1.getLastModified() + " / file2.lastModified = " + file2.getLastModified());
        DebugLog.log("temp = " + temp);

        if (temp == 0) return 0;
        else if (temp < 0) return -1;
        return 1;
    }
}
