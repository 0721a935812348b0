package com.we.sdk.core.internal.listener;

import com.we.sdk.core.api.ad.RewardedVideoAd;

/**
 * InnerAdListener that also hears a rewarded video's playback and reward.
 */
public interface AdEventListener extends InnerAdListener {

    void onVideoStarted(String medId);

    void onVideoCompleted(String medId);

    /**
     * medId is the line item's id, as in InnerAdListener; item is the reward.
     */
    void onRewarded(String medId, RewardedVideoAd.RewardItem item);

    void onRewardFailed(String medId);
}
