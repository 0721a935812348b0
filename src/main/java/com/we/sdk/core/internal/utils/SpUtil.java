package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, in its own SharedPreferences file; init() must run before use.
 */
public class SpUtil {
    private static final SpUtil DEFAULT = new SpUtil();

    private SharedPreferences preferences;

    public static SpUtil getDefault() {
        return DEFAULT;
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file to this app; any get or put before init throws
        // NullPointerException.
        preferences = context.getSharedPreferences("wesdk_sp", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; the new value is readable at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * "" when the key was never written.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 0 when the key was never written.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }
}
