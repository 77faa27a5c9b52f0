/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): the settings a client is built from.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticator authenticator;

    private DefaultClientConfig(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }
}
