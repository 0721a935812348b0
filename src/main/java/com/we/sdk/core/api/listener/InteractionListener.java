package com.we.sdk.core.api.listener;

/**
 * Impression and click of a native ad's registered view.
 */
public interface InteractionListener {

    void onImpression();

    /**
     * Clicks only. Impressions arrive through onImpression().
     */
    void onClick();
}
