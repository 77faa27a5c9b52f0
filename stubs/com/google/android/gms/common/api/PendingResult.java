/*
 * Stand-in for Google Play services' PendingResult. The stand-in APIs do their work when the call
 * is made, so the result is ready at once and await() hands it over.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Works on any thread; the real await() throws on the main thread.
     */
    public R await() {
        return result;
    }
}
