package com.quaverix.isi.util;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images kept in memory, shared by every image loader of the process, so that
 * clear() on any instance empties it (logout). The least recently used images are dropped once
 * the bitmaps take more than a quarter of the heap.
 */
public class MemoryCache {
    private static final Map<String, Bitmap> cache = new LinkedHashMap<>(16, 0.75f, true);
    private static final long limit = Runtime.getRuntime().maxMemory() / 4;
    private static long size = 0;

    Bitmap get(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    void put(String key, Bitmap bitmap) {
        synchronized (cache) {
            Bitmap old = cache.put(key, bitmap);
            if (old != null) size -= old.getByteCount();
            size += bitmap.getByteCount();
            Iterator<Bitmap> it = cache.values().iterator();
            while (size > limit && it.hasNext()) {
                size -= it.next().getByteCount();
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }
}
