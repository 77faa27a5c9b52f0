/*
 * Stand-in for Google Play services Tasks (a host program on the phone): the completion callback.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
