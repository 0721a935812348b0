package com.we.sdk.core.api.ad.nativeinteraction;

/**
 * The listener InteractionChecker.registerForImpression() reports a view's impressions to.
 */
public interface ImpressionListener {

    /**
     * @param firstImpression true the first time the view is seen after it was registered
     */
    void onImpression(boolean firstImpression);

    void onHide();
}
