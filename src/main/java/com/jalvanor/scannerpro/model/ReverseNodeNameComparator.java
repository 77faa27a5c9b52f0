/*
 * Reverses NodeNameComparator by swapping the operands. Type 3 pages run from the highest page
 * number down, and other nodes sort by label descending, ignoring case first and using case only
 * to break ties.
 */
package com.jalvanor.scannerpro.model;

import java.util.Comparator;

final class ReverseNodeNameComparator implements Comparator<ScanNode> {
    @Override
    public int compare(ScanNode file1, ScanNode file2) {
        if(file1.getType() == 3) {

            int pos = file2.getNPage() - file1.getNPage();

            if(pos == 0) return 0;
            else if (pos < 0) return -1;
            return 1;
        }else{
            int result =  String.CASE_INSENSITIVE_ORDER.compare(file2.getLabel(), file1.getLabel());
            if (result == 0) {
                result = file2.getLabel().compareTo(file1.getLabel());
            }
            return result;
        }
    }
}
