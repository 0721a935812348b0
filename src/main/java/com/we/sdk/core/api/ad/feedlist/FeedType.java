package com.we.sdk.core.api.ad.feedlist;

/**
 * The look of a feed or native ad, which picks its layout.
 */
public enum FeedType {
    /**
     * Declaration order sets ordinal(), so add new looks at the end.
     */
    UNKNOWN,
    LARGE_IMAGE,
    SMALL_IMAGE,
    SMALL_IMAGE_VERTICAL,
    GROUP_IMAGE,
    VIDEO
}
