/*
 * Volley image cache keyed by URL that evicts the least recently used bitmaps once their total
 * size in kilobytes passes the limit.
 */
package com.renvato.liga1.f;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int defaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // For example, a 64 MB heap gives 65536 KB / 8 = 8192 KB.
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Rounded down, so a bitmap under 1 KB counts as zero.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
