/*
 * Builds the settings ImageLoader.init() starts from. Builder collects them and build() copies
 * them into final fields that can't change afterwards.
 */
package com.we.sdk.core.common.image.loader;

import android.content.Context;

/**
 * What ImageLoader.init() sets up: its memory cache size and the default DisplayOptions.
 */
public class ImageLoaderConfiguration {
    final Context context;
    final int memoryCacheSize;
    final DisplayOptions displayOptions;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        memoryCacheSize = builder.memoryCacheSize;
        displayOptions = builder.displayOptions;
    }

    public static class Builder {
        private final Context context;
        private int memoryCacheSize;
        /**
         * The default comes from an empty DisplayOptions.Builder, so a config built without
         * displayOptions() still carries options.
         */
        private DisplayOptions displayOptions = new DisplayOptions.Builder().build();

        public Builder(Context context) {
            // Only the application context is kept, so a config made from an Activity does not
            // hold on to that Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Left unset, the size stays 0.
         */
        public Builder memoryCacheSize(int bytes) {
            this.memoryCacheSize = bytes;
            return this;
        }

        public Builder displayOptions(DisplayOptions displayOptions) {
            this.displayOptions = displayOptions;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
