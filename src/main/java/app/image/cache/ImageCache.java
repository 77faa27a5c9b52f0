package app.image.cache;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's image cache, which is Glide's. After a batch save the page files on disk have
 * changed, so the cached copies are dropped. clear() runs on a worker thread (FilterService), as
 * Glide's disk-cache clearing must.
 */
public class ImageCache {
    private static ImageCache instance;
    private final Context context;

    private ImageCache(Context context) {
        // Keeps the application context, not the caller's, so the singleton never holds an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls still make one instance; later contexts are ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public void clear() {
        Glide.get(context).clearDiskCache();
    }
}
