package com.we.sdk.exchange.inner.vast.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.we.sdk.exchange.util.ExchangeLog;
import com.we.sdk.exchange.inner.FileSizes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The purpose of this class is to externally interface with the disk LRU cache,
 * abstracting away the need to manually close the cache or translate between cache keys and
 * file locations.
 */
public class CacheService {
    private static DiskLruCache diskCache;

    /**
     * Opens the shared disk cache once; later calls reuse it. Returns false on a null context, no
     * cache directory, or an open failure, leaving the cache unset so a later call can retry.
     */
    public static boolean init(Context context) {
        if (context == null) {
            return false;
        }

        if (diskCache == null) {
            File diskCacheDir = getCacheFile(context);
            if (diskCacheDir == null) {
                return false;
            }

            long diskCacheSize = FileSizes.calculateDiskCacheSize(diskCacheDir);

            try {
                // One value per entry, so every cached file is stored at index 0, which
                // getFilePath relies on.
                diskCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
            } catch (IOException e) {
                ExchangeLog.log("CacheService", "Unable to create DiskLruCache: " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Call this method at the earliest opportunity to pre-emptively warm-up the cache storage
     * before downloading or caching things.
     */
    public static void warmUp(Context context) {
        init(context);
    }

    public static String cacheKey(String key) {
        return CacheKeys.toDiskCacheKey(key);
    }

    /**
     * @return Returns the file class needed for a cache (might be null if there's a problem)
     */
    @Nullable
    public static File getCacheFile(@NonNull Context context) {
        File cacheDir = context.getCacheDir();
        return cacheDir == null ? null
                : new File(cacheDir.getPath()
                + File.separator + "wesdkexchange-cache");
    }

    public static boolean contains(String key) {
        try {
            // Any failure reading the cache is reported as a miss rather than thrown.
            return diskCache != null && diskCache.get(cacheKey(key)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Retrieves a file path to the file on disk specified by the given key.
     *
     * @return the path of a video file stored in the cache for a given key.
     */
    public static String getFilePath(String key) {
        // Builds the path of the entry's index-0 file; the path is returned even if no such file
        // exists.
        return diskCache == null ? null : (diskCache.getDirectory() + File.separator + cacheKey(key) + '.' + 0);
    }

    /**
     * Copies the whole stream into the entry under the hashed key. Returns false if the cache is
     * not open, the entry is already being edited (edit returns null), or any step throws, in
     * which case the edit is aborted.
     */
    public static boolean put(String key, InputStream inputStream) {
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        if (diskCache == null) {
            return false;
        }

        try {
            editor = diskCache.edit(cacheKey(key));
            if (editor != null) {
                outputStream = new BufferedOutputStream(editor.newOutputStream(0));
                IoUtils.copy(inputStream, outputStream);
                outputStream.flush();
                // The output stream must be closed before commit so the written bytes are complete
                // on disk.
                outputStream.close();
                diskCache.flush();
                editor.commit();
                return true;
            }
        } catch (Exception e) {
            ExchangeLog.log("CacheService", "Unable to put to DiskLruCache: " + e.getMessage());
            IoUtils.closeQuietly(outputStream);
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }

        return false;
    }

}
