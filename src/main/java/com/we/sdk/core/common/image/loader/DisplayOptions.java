/*
 * Immutable settings built with the Builder; the fields are package-private, so ImageLoader in the
 * same package reads them directly. An unset Builder caches nowhere, decodes to ARGB_8888 and has
 * no scale type, which is also what ImageLoader uses when it has no configuration.
 */
package com.we.sdk.core.common.image.loader;

import android.graphics.Bitmap;

import com.we.sdk.core.common.image.loader.option.ImageScale;

/**
 * How ImageLoader caches and decodes the images it displays.
 */
public class DisplayOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final Bitmap.Config bitmapConfig;
    final ImageScale scaleType;

    private DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        bitmapConfig = builder.bitmapConfig;
        scaleType = builder.scaleType;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        /**
         * Left null, an image is decoded at full size; ImageLoader subsamples only for EXACTLY
         * with a requested size.
         */
        private ImageScale scaleType;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder scaleType(ImageScale scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
