/*
 * Stand-in for Google Play services' SearchableMetadataField: a metadata field a query can test.
 */
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public interface SearchableMetadataField<T> {
    T valueOf(Metadata metadata);
}
