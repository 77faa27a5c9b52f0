/*
 * Orders pages by stored page number when the first node is type 3, and all other nodes by label
 * without regard to case. A case-sensitive String comparison breaks ties such as "Doc" versus
 * "doc".
 */
package com.jalvanor.scannerpro.model;

import java.util.Comparator;

final class NodeNameComparator implements Comparator<ScanNode> {
    @Override
    public int compare(ScanNode file1, ScanNode file2) {
        if(file1.getType() == 3) {

            int pos = file1.getNPage() - file2.getNPage();

            if (pos == 0) return 0;
            else if (pos < 0) return -1;
            return 1;
        }else{
            int result = String.CASE_INSENSITIVE_ORDER.compare(file1.getLabel(), file2.getLabel());
            if (result == 0) {
                result = file1.getLabel().compareTo(file2.getLabel());
            }
            return result;
        }
    }
}
