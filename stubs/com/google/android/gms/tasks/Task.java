/*
 * Stand-in for Google Play services Tasks (a host program on the phone): a task that is already
 * complete when it is handed out; listeners added to it run at once on the caller's thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The activity is ignored here; Play services drops the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
