/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): the client of the user's OneDrive.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.IBaseClient;

public interface IOneDriveClient extends IBaseClient {
    ItemRequestBuilder getDrive();
}
