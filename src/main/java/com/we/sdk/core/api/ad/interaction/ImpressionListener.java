package com.we.sdk.core.api.ad.interaction;

/**
 * The listener that InteractionChecker.checkImpression() reports a registered view's visibility
 * to.
 */
public interface ImpressionListener {

    /**
     * The view was seen for the first time since it was registered.
     */
    void onImpression();

    /**
     * The view was seen again.
     */
    void onVisible();

    /**
     * The view's window was hidden.
     */
    void onHiden();
}
