package com.we.sdk.core.internal.config.model.bannercache;

import org.json.JSONObject;

public class BannerCacheFactory {

    /**
     * Reads "consume_show_count" and "consume_delay" (seconds); null when there is no banner_cache.
     */
    public static BannerCache fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerCache cache = new BannerCache();
        cache.consumeShowCount = json.optInt("consume_show_count");
        // The config gives seconds and the value is kept in ms, so 30 becomes 30000; a missing key
        // reads 0.
        cache.consumeDelay = json.optLong("consume_delay") * 1000;
        return cache;
    }
}
