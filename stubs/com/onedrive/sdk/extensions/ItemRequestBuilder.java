/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service can't be had
 * here): the request chain the app uses to put a file, getRoot().getChildren().byId(name)
 * .getContent().buildRequest().put(bytes), folded into one class over a local path.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ItemRequestBuilder {
    private final IOneDriveClient client;
    private final File item;

    ItemRequestBuilder(IOneDriveClient client, File item) {
        this.client = client;
        this.item = item;
    }

    public ItemRequestBuilder getRoot() {
        return this;
    }

    public ItemRequestBuilder getChildren() {
        return this;
    }

    /**
     * The id is taken as a file name here; OneDrive's byId wants the item's id.
     */
    public ItemRequestBuilder byId(String id) {
        return new ItemRequestBuilder(client, new File(item, id));
    }

    public ItemRequestBuilder getContent() {
        return this;
    }

    public ItemRequestBuilder buildRequest() {
        return this;
    }

    /** Writes the bytes as the item's contents; refused once the user has signed out. */
    public void put(byte[] content) {
        if (!((MSAAuthenticator) client.getAuthenticator()).isSignedIn()) {
            throw new ClientException("Not signed in", null);
        }
        item.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(item)) {
            out.write(content);
        } catch (IOException e) {
            throw new ClientException("Upload of " + item.getName() + " failed", e);
        }
    }
}
