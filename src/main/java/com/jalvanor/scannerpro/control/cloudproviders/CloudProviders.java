package com.jalvanor.scannerpro.control.cloudproviders;

import android.content.Context;

import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.DropboxProvider;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.EvernoteProvider;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.GoogleDriveProvider;
import com.jalvanor.scannerpro.control.cloudproviders.cloudstorage.OneDriveProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide providers, made once with the application context, so that a sign-in made on the
 * upload screen is still there for the upload service.
 */
public class CloudProviders {
    private static List<CloudProvider> providers;

    /**
     * Built once; every provider keeps the first caller's context, and later contexts are ignored.
     */
    public static synchronized List<CloudProvider> getProviders(Context context) {
        if (providers == null) {
            providers = new ArrayList<>();
            providers.add(new GoogleDriveProvider(context));
            providers.add(new OneDriveProvider(context));
            providers.add(new DropboxProvider(context));
            providers.add(new EvernoteProvider(context));
        }
        return providers;
    }

    /** Ids: GOOGLE_DRIVE, ONE_DRIVE, DROP_BOX, EVERNOTE; null for any other. */
    public static CloudProvider getProvider(Context context, String id) {
        // Compares each provider's id with equals, so a null or unknown id matches nothing and
        // gives null.
        for (CloudProvider provider : getProviders(context)) {
            if (provider.getId().equals(id)) {
                return provider;
            }
        }
        return null;
    }
}
