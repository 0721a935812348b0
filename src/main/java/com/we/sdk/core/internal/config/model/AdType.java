/*
 * Maps the integer ad_type codes from ad configuration onto ad kinds. Each kind carries that code
 * and a lowercase name used for display.
 */
package com.we.sdk.core.internal.config.model;

/**
 * the type of AdUnit
 */
public enum AdType {

    Unknown(0, "unknown"),     // 0 unknow
    Banner(1, "banner"),       // 1 banner
    Interstitial(2, "interstitial"), // 2 interstitial
    Native(3, "native"),          // 3 native
    RewardedVideo(4, "rewardedvideo"),   // 4 rewardedvideo
    MixView(5, "mixview"),        // 5 mixview
    MixFullScreen(6, "mixfullscreen"), // 6 mixfullscreen
    Splash(7, "splash"),       // 7 splash

    FeedList(8, "feedlist");   // 8 feedlist

    private final int value;
    private final String name;

    AdType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Decodes a code with a fixed switch rather than by declaration position, so reordering the
     * constants does not change the mapping. Codes 1 to 8 give the matching kind. Every other
     * value, including 0, negatives and codes above 8, falls to Unknown.
     */
    public static AdType fromValue(int value) {
        AdType type;
        switch (value) {
            case 1:
                type = Banner;
                break;
            case 2:
                type = Interstitial;
                break;
            case 3:
                type = Native;
                break;
            case 4:
                type = RewardedVideo;
                break;
            case 5:
                type = MixView;
                break;
            case 6:
                type = MixFullScreen;
                break;
            case 7:
                type = Splash;
                break;
            case 8:
                type = FeedList;
                break;
            default:
                type = Unknown;
                break;
        }
        return type;
    }

    /**
     * Because fromValue handles 0 in its default branch, fromValue(getValue()) gives back the same
     * constant for every kind, Unknown included.
     */
    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
