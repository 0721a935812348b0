package com.we.sdk.core.internal.listener;

import com.we.sdk.core.api.listener.AdError;

/**
 * An adapter's events, each with the id of its line item.
 */
public interface InnerAdListener {

    void onAdLoaded(String medId);

    void onAdShown(String medId);

    void onAdClicked(String medId);

    void onAdClosed(String medId);

    /**
     * adError tells why this line item failed; the other events carry only its id.
     */
    void onAdFailedToLoad(String medId, AdError adError);
}
