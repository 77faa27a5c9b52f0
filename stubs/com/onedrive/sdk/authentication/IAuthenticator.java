/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): signs the user in and out.
 */
package com.onedrive.sdk.authentication;

public interface IAuthenticator {
    void logout();
}
