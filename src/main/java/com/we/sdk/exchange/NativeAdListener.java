/*
 * Callbacks of a native ad load: its data or the failure.
 */
package com.we.sdk.exchange;

public interface NativeAdListener {

    void onAdLoaded(ExchangeNativeAd.NativeAdData data);

    void onAdFailedToLoad(ExchangeAdError error);
}
