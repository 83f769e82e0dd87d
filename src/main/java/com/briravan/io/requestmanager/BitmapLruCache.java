package com.briravan.io.requestmanager;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL key, least recently used first out, sized in kilobytes to an eighth of the
 * process's memory.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
