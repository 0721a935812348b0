package com.we.sdk.core.internal.config.model.nativecache;

/**
 * How long a shown native ad stays usable: it is consumed consumeDelay ms after its
 * maxShownNum-th show or its first click.
 */
public class NativeCache {
    int maxShownNum;
    /**
     * In milliseconds; the factory turns the configured seconds into ms.
     */
    long consumeDelay;

    public int getMaxShownNum() {
        return maxShownNum;
    }

    public long getConsumeDelay() {
        return consumeDelay;
    }

    /**
     * Two nulls count as the same and one null never matches; otherwise both fields must be equal.
     */
    public static boolean isSame(NativeCache a, NativeCache b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.maxShownNum == b.maxShownNum && a.consumeDelay == b.consumeDelay;
    }

    @Override
    public String toString() {
        return "maxShownNum is " + maxShownNum + ", consumeDelay is " + consumeDelay;
    }
}
