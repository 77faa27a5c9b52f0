/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): a failed request.
 */
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }
}
