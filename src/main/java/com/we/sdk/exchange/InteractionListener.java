package com.we.sdk.exchange;

/**
 * Impression and click of an exchange native ad's registered view.
 */
public interface InteractionListener {

    /**
     * Neither carries data; the caller knows which view it registered.
     */
    void onImpression();

    void onClicked();
}
