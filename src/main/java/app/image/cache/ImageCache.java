package app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * App-wide in-memory bitmap cache, sized to an eighth of the heap. FilterService clears it after
 * a batch of pages is saved, so the memory goes back to the next scan.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Bitmap> cache;

    private ImageCache(Context context) {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        cache.evictAll();
    }
}
