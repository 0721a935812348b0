package com.we.sdk.core.net.http.base.cache;

import android.content.Context;

import com.we.sdk.core.internal.utils.FileUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reply cache of the SDK's HTTP client: one file per key in the app's cache dir, holding the key,
 * its expiry time and the reply. Writes keep the cache within the bytes and files given to
 * init(), dropping the oldest files first.
 */
public class DiskCache {
    private static File dir;
    private static int maxBytes;
    private static int maxCount;

    public static synchronized void init(Context context, int maxBytes, int maxCount) {
        // Must run first; before it get() returns null and put() writes nothing.
        dir = FileUtil.getCacheFile(context, "wesdk_http");
        dir.mkdirs();
        DiskCache.maxBytes = maxBytes;
        DiskCache.maxCount = maxCount;
    }

    /**
     * The reply kept for key, or null when there is none or it expired.
     */
    public static synchronized String get(String key) {
        File file = fileFor(key);
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            JSONObject entry = new JSONObject(FileUtil.readFile(file));
            // A different stored key, an expired entry or an unreadable file all end in deleting
            // the file and returning null.
            if (entry.getString("key").equals(key) && System.currentTimeMillis() < entry.getLong("expiry")) {
                return entry.getString("value");
            }
        } catch (Exception ignore) {
        }
        file.delete();
        return null;
    }

    public static synchronized void put(String key, String value, long seconds) {
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        try {
            JSONObject entry = new JSONObject().put("key", key).put("value", value)
                    .put("expiry", System.currentTimeMillis() + seconds * 1000);
            FileOutputStream out = new FileOutputStream(file);
            out.write(entry.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A partly written file is deleted so get() never reads it.
            file.delete();
        }
        // Trimming runs after every put, a failed one too.
        FileUtil.trim(dir, maxCount, maxBytes);
    }

    private static File fileFor(String key) {
        // Named by the key's hashCode in hex, so two keys can share a file; get() compares the
        // stored key to tell them apart.
        return dir == null ? null : new File(dir, Integer.toHexString(key.hashCode()));
    }
}
