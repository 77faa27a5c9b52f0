/*
 * Stand-in for Google Play services' MetadataBuffer: the items a query found.
 */
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /**
     * Empty in this stub; in Play services it frees the buffer's data.
     */
    public void release() {
    }
}
