package com.we.sdk.exchange.inner.interstitial.fallback;

import android.content.Context;

import com.we.sdk.exchange.inner.interstitial.html.HtmlInterstitialAd;

/**
 * The interstitial ExchangeInterstitialAd falls back to: an HTML interstitial as well.
 */
public class DefaultInterstitialAd extends HtmlInterstitialAd {

    /**
     * Adds nothing: it behaves exactly as HtmlInterstitialAd.
     */
    public DefaultInterstitialAd(Context context) {
        super(context);
    }
}
