package com.we.sdk.core.api.model;

/**
 * Banner sizes in dp, numbered 1 to 6 in the line item's "banner_size".
 */
public enum BannerAdSize {
    BANNER_320_50(1, "320x50"),
    BANNER_320_100(2, "320x100"),
    BANNER_300_250(3, "300x250"),
    BANNER_468_60(4, "468x60"),
    BANNER_728_90(5, "728x90"),
    SMART_BANNER(6, "smart");

    private final int value;
    private final String desc;

    BannerAdSize(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * BANNER_320_50 for a number no size has.
     */
    public static BannerAdSize getSize(int value) {
        // Numbers are unique, so the first match is the only one.
        for (BannerAdSize size : values()) {
            if (size.value == value) {
                return size;
            }
        }
        // Any unknown number falls back to 320x50.
        return BANNER_320_50;
    }

    /**
     * For example, getDesc(3) is "300x250" and getDesc(99) is "320x50".
     */
    public static String getDesc(int value) {
        return getSize(value).desc;
    }
}
