/*
 * Banner sizes in dp for exchange requests; Banner_320_50, 320 wide by 50 high, is the only one.
 */
package com.we.sdk.exchange;

/**
 * Size in dp of an exchange banner.
 */
public enum AdSize {
    Banner_320_50(320, 50);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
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
