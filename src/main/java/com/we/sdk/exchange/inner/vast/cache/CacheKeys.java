package com.we.sdk.exchange.inner.vast.cache;

import java.security.MessageDigest;

public class CacheKeys {

    /**
     * The MD5 of the key in lower-case hex, which DiskLruCache takes as a key.
     */
    public static String toDiskCacheKey(String key) {
        // 32 hex characters for the 16-byte digest. "%02x" keeps leading zeros, so byte 0x0a gives
        // "0a".
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable. Masking drops the sign bit, so the name
            // never holds "-".
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }
}
