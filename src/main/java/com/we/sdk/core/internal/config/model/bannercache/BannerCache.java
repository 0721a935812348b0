package com.we.sdk.core.internal.config.model.bannercache;

/**
 * How long a shown banner stays usable: it is consumed consumeDelay ms after its
 * consumeShowCount-th show or its first click.
 */
public class BannerCache {
    int consumeShowCount;
    /**
     * In milliseconds; the factory turns the configured seconds into ms.
     */
    long consumeDelay;

    public int getConsumeShowCount() {
        return consumeShowCount;
    }

    public long getConsumeDelay() {
        return consumeDelay;
    }

    /**
     * Two nulls count as the same and one null never matches; otherwise both fields must be equal.
     */
    public static boolean isSame(BannerCache a, BannerCache b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.consumeShowCount == b.consumeShowCount && a.consumeDelay == b.consumeDelay;
    }

    @Override
    public String toString() {
        return "consumeShowCount is " + consumeShowCount + ", consumeDelay is " + consumeDelay;
    }
}
