/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): the settings of a client.
 */
package com.dropbox.core;

public class DbxRequestConfig {
    private final String clientIdentifier;

    public DbxRequestConfig(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }
}
