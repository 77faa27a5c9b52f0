/*
 * Stand-in for Google Play services' Drive ChangeEvent: a change of a Drive item.
 */
package com.google.android.gms.drive.events;

public final class ChangeEvent {
}
