/*
 * Keeps decoded bitmaps by key in an access-ordered map and tracks their total byte count. Each
 * put that takes the total over a quarter of the maximum heap evicts entries from the least
 * recently used end until the total fits again.
 */
package com.alrivel.lib.storage;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by URL, least recently used first out once they pass a quarter of the
 * heap. Worker threads and the UI thread share it, so every method is synchronized.
 */
public class MemoryCache {

    /**
     * The true third argument orders entries by access, so get moves a key to the end and
     * iteration starts at the least recently used one.
     */
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private final long limit = Runtime.getRuntime().maxMemory() / 4;
    private long size = 0;

    public synchronized Bitmap get(String id) {
        return cache.get(id);
    }

    /** A null bitmap (a failed load) is not kept. */
    public synchronized void put(String id, Bitmap bitmap) {
        if (bitmap == null)
            return;
        // Replacing a key subtracts the old bitmap's bytes first, so size counts each key once.
        Bitmap old = cache.put(id, bitmap);
        if (old != null)
            size -= old.getByteCount();
        size += bitmap.getByteCount();
        Iterator<Map.Entry<String, Bitmap>> entries = cache.entrySet().iterator();
        // Eviction runs oldest first and can remove the bitmap just added if it alone is over the
        // limit.
        while (size > limit && entries.hasNext()) {
            size -= entries.next().getValue().getByteCount();
            entries.remove();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
