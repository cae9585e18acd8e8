/*
 * Loads images from asset or file paths into Drawables and can cache them by path.
 * fetchDrawableWithCache does the actual loading and caching; the OnThread variants run it on a
 * new thread and post the result back through a Handler that sets it on an ImageView. The instance
 * map is the cache used by the withCache overloads that take no map, while fetchDrawable and
 * fetchDrawableOnThread cache nothing. clearCache recycles and empties that instance map.
 */
package com.syrivan.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DrawableManager {

    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static DrawableManager instance;

    /**
     * Cache keyed by path; writes and clearing lock on the map itself.
     */
    private final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();

    public static DrawableManager getInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    public Drawable fetchDrawable(String urlString, BitmapFactory.Options options) {
        return fetchDrawableWithCache(urlString, options, null);
    }

    /**
     * Returns the cached drawable on a hit. On a miss with null options, a path containing
     * "countries" is opened from assets and any other path from the file system, while non-null
     * options decode a Bitmap through decodePath. Any exception is logged and yields null, and
     * null results are never cached, so a failed path is tried again on the next call.
     */
    public Drawable fetchDrawableWithCache(String urlString, BitmapFactory.Options options, Map<String, Drawable> drawableMap) {
        Drawable drawable = null;
        if(drawableMap != null && drawableMap.containsKey(urlString)){
            drawable = drawableMap.get(urlString);
        } else {
            try {
                if (options == null) {
                    if (urlString.contains("countries")) {
                        try (InputStream in = SyrivanContext.getContext().getResources().getAssets().open(urlString)) {
                            drawable = Drawable.createFromStream(in, null);
                        }
                    } else {
                        drawable = Drawable.createFromPath(urlString);
                    }
                } else {
                    Bitmap bitmap = decodePath(urlString, options);
                    drawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
                }
                if (drawable != null && drawableMap != null) {
                    // worker threads fill the same map at once; clearCache locks it too
                    synchronized (drawableMap) {
                        drawableMap.put(urlString, drawable);
                    }
                }
            } catch (Exception e) {
                Log.e("SYRIVAN", "fetchDrawable failed", e);
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Makes the same asset-or-file choice as above but decodes with options; an unreadable asset
     * is logged and gives null, and decodeFile gives null for a missing or undecodable file.
     */
    private Bitmap decodePath(String urlString, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (urlString.contains("countries")) {
            try (InputStream in = SyrivanContext.getContext().getAssets().open(urlString)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                Log.e("SYRIVAN", "fetchDrawable failed", e);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(urlString, options);
        }
        return bitmap;
    }

    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        fetchDrawableOnThread(urlString, imageView, null);
    }

    public void fetchDrawableOnThreadWithCache(final String urlString, final ImageView imageView) {
        fetchDrawableOnThreadWithCache(urlString, imageView, null);
    }

    public void fetchDrawableOnThread(final String urlString, final ImageView imageView, BitmapFactory.Options options) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread with a Looper, such as the main thread, where the view is then updated.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString, options);
                Message message = handler.obtainMessage(1, drawable);
                // The view receives the drawable even when it is null, which clears the image.
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    public void fetchDrawableOnThreadWithCache(final String urlString, final ImageView imageView, BitmapFactory.Options options) {
        fetchDrawableOnThreadWithCache(urlString, imageView, options, drawableMap);
    }

    public void fetchDrawableOnThreadWithCache(final String urlString, final ImageView imageView, final BitmapFactory.Options options, final Map<String, Drawable> drawableMap) {
        // A hit is applied at once on the calling thread without starting a thread; only misses
        // load in the background.
        if (drawableMap!= null && drawableMap.containsKey(urlString)) {
            imageView.setImageDrawable(drawableMap.get(urlString));
        } else {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    imageView.setImageDrawable((Drawable) message.obj);
                }
            };

            Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable drawable = fetchDrawableWithCache(urlString, options, drawableMap);
                    Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }

    public void clearCache() {
        synchronized (drawableMap) {
            for (Drawable cachedDrawable : drawableMap.values()) {
                // Recycled bitmaps cannot be drawn again, so views still showing cached drawables
                // need new images after this.
                Bitmap bitmap = ((BitmapDrawable) cachedDrawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            drawableMap.clear();
        }
    }
}
