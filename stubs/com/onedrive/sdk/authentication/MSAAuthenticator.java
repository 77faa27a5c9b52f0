/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): the Microsoft account sign-in, a plain stand-in that signs in
 * at once with the client id and scopes the app gives.
 */
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator implements IAuthenticator {
    private boolean signedIn;

    public abstract String getClientId();

    public abstract String[] getScopes();

    public void login(String emailAddressHint) {
        signedIn = true;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void logout() {
        signedIn = false;
    }
}
