/*
 * Stand-in for Google Play services' SearchableField: the fields the app's queries test.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * Holds only TITLE and TRASHED, unlike the real class, which has more fields.
 */
public final class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>() {
        @Override
        public String valueOf(Metadata metadata) {
            return metadata.getTitle();
        }
    };
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<Boolean>() {
        @Override
        public Boolean valueOf(Metadata metadata) {
            return metadata.isTrashed();
        }
    };
}
