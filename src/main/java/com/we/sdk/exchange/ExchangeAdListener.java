package com.we.sdk.exchange;

/**
 * What happens to an exchange banner or interstitial, as the app hears it.
 */
public interface ExchangeAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(ExchangeAdError error);

    void onAdShown();

    void onAdClicked();

    /**
     * HtmlInterstitialActivity calls onAdClosed only after onAdShown, from onDestroy.
     */
    void onAdClosed();
}
