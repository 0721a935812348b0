/*
 * A test listener that appends a short name to events for each callback, in call order. It keeps
 * the last load error and the last reward so tests can inspect them. heard wraps a check on events
 * as a Callable that PlatformRule.waitFor can poll.
 */
package com.we.sdk;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records the events an app's listener hears, by name.
 */
public class RecordingAdListener implements RewardedVideoAdListener {
    /**
     * Duplicates are kept, so a callback that fires twice appears twice.
     */
    public final List<String> events = new ArrayList<>();
    public AdError error;
    public RewardedVideoAd.RewardItem reward;

    /**
     * The check runs on each call, so it sees events added after heard was created.
     */
    public Callable<Boolean> heard(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
        // Only the latest error is kept; an earlier failure's error is overwritten.
        error = adError;
        events.add("failed");
    }

    @Override
    public void onVideoStarted() {
        events.add("video started");
    }

    @Override
    public void onVideoCompleted() {
        events.add("video completed");
    }

    @Override
    public void onRewarded(RewardedVideoAd.RewardItem reward) {
        this.reward = reward;
        events.add("rewarded");
    }

    @Override
    public void onRewardFailed() {
        events.add("reward failed");
    }
}
