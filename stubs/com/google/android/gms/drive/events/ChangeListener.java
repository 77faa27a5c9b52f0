/*
 * Stand-in for Google Play services' Drive ChangeListener: told when a Drive item changes.
 */
package com.google.android.gms.drive.events;

public interface ChangeListener {
    void onChange(ChangeEvent event);
}
