// Stand-in for VolleyPlus's SimpleImageLoader, handing on to Google's Volley ImageLoader.
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Google's ImageLoader over the app's one request queue, with decoded bitmaps kept in a small
 * in-memory cache, so a picture shown again is not fetched again.
 */
public class SimpleImageLoader extends ImageLoader {

    /**
     * Cache size in kilobytes: an eighth of the memory the app may use.
     */
    private static final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    public SimpleImageLoader(RequestQueue queue) {
        super(queue, new BitmapCache());
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            super(CACHE_SIZE);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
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
}
