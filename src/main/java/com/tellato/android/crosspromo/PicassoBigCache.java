package com.tellato.android.crosspromo;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * One shared Picasso for cross-promo icons, with a memory cache of a quarter of the heap (the
 * default Picasso keeps about 15% of the app's memory).
 */
public class PicassoBigCache {

    private static Picasso picasso;

    public Picasso getPicassoBigCache(Context context) {
        synchronized (PicassoBigCache.class) {
            if (picasso == null) {
                int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
                picasso = new Picasso.Builder(context.getApplicationContext())
                        .memoryCache(new LruCache(cacheSize))
                        .build();
            }
            return picasso;
        }
    }
}
