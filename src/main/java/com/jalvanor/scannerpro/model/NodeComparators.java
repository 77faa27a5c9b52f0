/*
 * Maps a sort-type number to a Comparator over ScanNode and finds nodes by file name. Every
 * factory call builds a new comparator instance.
 */
package com.jalvanor.scannerpro.model;

import java.util.ArrayList;
import java.util.Comparator;

public class NodeComparators {

    /**
     * Returns the positions in source whose file name equals each target, in target order. A name
     * found twice adds two indexes and a missing name adds none: for source [a,b,a] and targets
     * [a] the result is [0,2].
     */
    public static ArrayList<Integer> indexesOf(ArrayList<ScanNode> source, ArrayList<String> targetFileNames ) {

        ArrayList<Integer> index = new ArrayList<Integer>();

        for (String fileName : targetFileNames) {

            // Find each fileName in the source array
            for (int i = 0; i < source.size(); i++) {

                if (source.get(i).getFileName().equals(fileName)) {

                    index.add(i);
                }

            }

        }

        return index;

    }


    private static Comparator<ScanNode> nameComparator() {
        return new NodeNameComparator();
    }

    /**
     * 1 and 2 sort by modification time ascending and descending, and 4 by reverse page number or
     * name. 3 and every unlisted value sort by page number or name.
     */
    public static Comparator<ScanNode> comparatorFor(int sortType) {

        switch (sortType) {

            case 1:
                return modifiedAscComparator();

            case 2:
                return modifiedDescComparator();

            case 3:
                // Sort by page order for the scanned page folder
                return nameComparator();

            case 4:
                return reverseNameComparator();

            default:
                // Default by name
                return nameComparator();

        }

    }

    private static Comparator<ScanNode> reverseNameComparator() {

        return new ReverseNodeNameComparator();

    }

    private static Comparator<ScanNode> modifiedAscComparator() {

        return new ModifiedAscComparator();

    }

    private static Comparator<ScanNode> modifiedDescComparator() {

        return new ModifiedDescComparator();

    }

}
