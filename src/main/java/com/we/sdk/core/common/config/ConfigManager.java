package com.we.sdk.core.common.config;

import android.content.Context;

/**
 * Holds the application context the SDK's configuration is read with.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, not the one passed, so a passed Activity isn't held
        // past its life.
        this.context = context.getApplicationContext();
    }
}
