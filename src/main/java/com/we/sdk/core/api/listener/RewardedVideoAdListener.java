package com.we.sdk.core.api.listener;

import com.we.sdk.core.api.ad.RewardedVideoAd;

/**
 * AdListener of a rewarded video, which also hears of its playback and reward.
 */
public interface RewardedVideoAdListener extends AdListener {

    /**
     * Playback and reward events come on top of the AdListener ones.
     */
    void onVideoStarted();

    void onVideoCompleted();

    /**
     * @param reward the reward the network gave, or null when it names none
     */
    void onRewarded(RewardedVideoAd.RewardItem reward);

    void onRewardFailed();
}
