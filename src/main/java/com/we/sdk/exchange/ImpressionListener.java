package com.we.sdk.exchange;

/**
 * The impressions of a view an ImpressionTracker watches.
 */
public interface ImpressionListener extends com.we.sdk.core.api.ad.nativeinteraction.ImpressionListener {
}
