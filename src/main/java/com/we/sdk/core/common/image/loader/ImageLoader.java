/*
 * displayImage reads the configuration and memory cache under the lock, records the url as the
 * view's newest request and, on a memory hit, sets the bitmap at once. Otherwise load() runs on a
 * worker thread: it reads the disk file or downloads and saves the image, then decodes it with
 * optional subsampling. The result goes into the memory cache and is posted to the main thread,
 * where it is set only if the view still waits for that url. destroy() empties the cache and drops
 * the configuration, so later calls run uncached until init() is called again.
 */
package com.we.sdk.core.common.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.we.sdk.core.common.image.loader.option.ImageScale;
import com.we.sdk.core.internal.utils.FileUtil;
import com.we.sdk.core.internal.utils.image.model.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images in the background and sets them on ImageViews on the main thread, keeping them
 * in memory and on disk as the DisplayOptions of its configuration say. Without init() it still
 * displays, with no cache.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last url asked for each view, so a late download never replaces a newer image.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();
    private ImageLoaderConfiguration configuration;
    private LruCache<String, Bitmap> memoryCache;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
        // The cache is bounded in bytes, since sizeOf counts each bitmap's bytes. Math.max keeps
        // the limit at least 1, because LruCache refuses a size of 0 or less.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, configuration.memoryCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public synchronized void destroy() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        memoryCache = null;
        configuration = null;
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, null);
    }

    public void displayImage(final String url, final ImageView imageView, final ImageSize size) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        final ImageLoaderConfiguration config;
        final LruCache<String, Bitmap> cache;
        // A request keeps the cache it saw here, so a destroy() or init() during its download does
        // not change where it stores its bitmap.
        synchronized (this) {
            config = configuration;
            cache = memoryCache;
            pending.put(imageView, url);
        }
        final DisplayOptions options = config != null ? config.displayOptions : new DisplayOptions.Builder().build();
        // The key includes the requested size, so "u" asked for at 100x50 is stored as "u_100x50",
        // apart from the full-size "u".
        final String key = size == null ? url : url + "_" + size.getWidth() + "x" + size.getHeight();
        Bitmap cached = cache != null && options.cacheInMemory ? cache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, config, options, size);
                // A failed load leaves the view's image unchanged.
                if (bitmap == null) {
                    return;
                }
                if (cache != null && options.cacheInMemory) {
                    cache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ImageLoader.this) {
                            // A newer request for the view has replaced this url, so this bitmap
                            // is dropped; only a matching delivery clears the entry.
                            if (!url.equals(pending.get(imageView))) {
                                return;
                            }
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url, ImageLoaderConfiguration config, DisplayOptions options, ImageSize size) {
        try {
            File file = null;
            byte[] data = null;
            // Disk files are named by the url's hash alone, not by size, so every size of one url
            // reads the same file and decodes it separately.
            if (config != null && options.cacheOnDisk) {
                file = new File(FileUtil.getCacheFile(config.context, "wesdk_image"),
                        Integer.toHexString(url.hashCode()));
                if (file.exists()) {
                    data = FileUtil.readStream(new FileInputStream(file));
                }
            }
            if (data == null) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Only a 2xx status passes: 404 gives 4 and 304 gives 3, and both return null.
                    if (conn.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    data = FileUtil.readStream(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
                if (file != null) {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inPreferredConfig = options.bitmapConfig;
            if (size != null && options.scaleType == ImageScale.EXACTLY) {
                decode.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decode);
                int sample = 1;
                // Halves the image while both sides at half size still cover the target. A
                // 1000x800 image asked for at 200x150 goes to sample 2 (500x400), then 4
                // (250x200), and stops before 8 (125x100), so the bitmap stays at least as large
                // as asked.
                while (decode.outWidth / (sample * 2) >= size.getWidth()
                        && decode.outHeight / (sample * 2) >= size.getHeight()) {
                    sample *= 2;
                }
                decode.inSampleSize = sample;
                decode.inJustDecodeBounds = false;
            }
            // BitmapFactory returns null for bytes it cannot decode, and displayImage treats that
            // as a failed load.
            return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        } catch (IOException e) {
            return null;
        }
    }
}
