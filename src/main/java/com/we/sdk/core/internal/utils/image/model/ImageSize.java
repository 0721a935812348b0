package com.we.sdk.core.internal.utils.image.model;

/**
 * Target size in pixels of an image to display.
 */
public class ImageSize {
    private final int width;
    private final int height;

    /**
     * No check is made: zero or negative sizes are stored as given.
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
