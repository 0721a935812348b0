package com.we.sdk.core.api.listener;

/**
 * What happens to an ad, as the app hears it.
 */
public interface AdListener {

    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    /**
     * UnitySplashActivity finishes on this and on onAdFailedToLoad().
     */
    void onAdClosed();

    void onAdFailedToLoad(AdError adError);
}
