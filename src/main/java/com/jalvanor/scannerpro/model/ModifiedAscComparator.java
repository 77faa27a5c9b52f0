/*
 * Orders nodes oldest first by getLastModified and writes two debug lines per comparison. The long
 * difference is reduced to -1, 0 or 1 rather than cast to int.
 */
package com.jalvanor.scannerpro.model;

import java.util.Comparator;

import app.scanner.util.DebugLog;

final class ModifiedAscComparator implements Comparator<ScanNode> {
    @Override
    public int compare(ScanNode file1, ScanNode file2) {
        long temp = file1.getLastModified() - file2.getLastModified();

        DebugLog.log("Comparator file1.lastModified = " + file1.getLastModified() + " / file2.lastModified = " + file2.getLastModified());
        DebugLog.log("Comparator temp = " + temp);

        if (temp == 0) return 0;
        else if (temp < 0) return -1;
        return 1;
    }
}
