/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): the settings a client is built from.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IClientConfig {
    IAuthenticator getAuthenticator();
}
