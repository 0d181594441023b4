package data.app.media.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the maker's bitmap cache (not served): a thread-safe key to bitmap map; removing does not recycle. */
public class BitmapCache {
    private static final Map<String, Bitmap> CACHE = Collections.synchronizedMap(new HashMap<>());

    public static Bitmap get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Bitmap bitmap) {
        CACHE.put(key, bitmap);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
