package com.we.sdk.core.internal.config.model.nativecache;

import org.json.JSONObject;

public class NativeCacheFactory {

    /**
     * Reads "max_shown_num" and "consume_delay" (seconds); null when there is no native_cache.
     */
    public static NativeCache fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NativeCache cache = new NativeCache();
        cache.maxShownNum = json.optInt("max_shown_num");
        // The config gives seconds and the value is kept in ms, so 45 becomes 45000; a missing key
        // reads 0.
        cache.consumeDelay = json.optLong("consume_delay") * 1000;
        return cache;
    }
}
