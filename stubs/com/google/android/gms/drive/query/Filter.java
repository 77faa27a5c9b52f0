/*
 * Stand-in for Google Play services' Drive query Filter: a test on an item's metadata.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
