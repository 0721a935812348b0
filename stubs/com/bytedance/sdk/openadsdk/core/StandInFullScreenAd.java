/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import standin.StandInAdView;

/**
 * A full-screen ad, shown in a Dialog until it is closed: an interaction ad, or a video that plays
 * for 5 seconds and, as a rewarded video, then earns its code id's reward of 10 coins.
 */
class StandInFullScreenAd implements TTInteractionAd, TTFullScreenVideoAd, TTRewardVideoAd {
    /**
     * Every video here ends a fixed 5 seconds after it is shown, unlike the Toutiao SDK, where
     * completion follows the length of the actual video.
     */
    private static final long VIDEO_MILLIS = 5000;

    private final String codeId;
    private final boolean video;
    private TTInteractionAd.AdInteractionListener interactionListener;
    private FullScreenVideoAdInteractionListener fullScreenListener;
    private RewardAdInteractionListener rewardListener;
    private boolean completed;
    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            completed = true;
            if (fullScreenListener != null) {
                fullScreenListener.onVideoComplete();
            }
            if (rewardListener != null) {
                rewardListener.onVideoComplete();
                // The reward is fixed at 10, with a name built from the code id, unlike the
                // Toutiao SDK, which reports the reward name and amount set for the slot.
                rewardListener.onRewardVerify(true, 10, "coins of " + codeId);
            }
        }
    };

    StandInFullScreenAd(AdSlot slot, boolean video) {
        codeId = slot.codeId;
        this.video = video;
    }

    @Override
    public void setAdInteractionListener(TTInteractionAd.AdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showInteractionAd(Activity activity) {
        show(activity);
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        show(activity);
    }

    private void show(Activity activity) {
        StandInAdView view = new StandInAdView(activity, "Toutiao " + (video ? "video " : "interstitial ") + codeId, "Close");
        view.setOnClick(() -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked();
            }
            if (fullScreenListener != null) {
                fullScreenListener.onAdVideoBarClick();
            }
            if (rewardListener != null) {
                rewardListener.onAdVideoBarClick();
            }
        });
        StandInAdView.showFullScreen(activity, view, () -> {
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
            if (fullScreenListener != null) {
                fullScreenListener.onAdShow();
            }
            if (rewardListener != null) {
                rewardListener.onAdShow();
            }
            if (video) {
                StandInAdNative.MAIN.postDelayed(videoEnd, VIDEO_MILLIS);
            }
        }, () -> {
            StandInAdNative.MAIN.removeCallbacks(videoEnd);
            if (interactionListener != null) {
                interactionListener.onAdDismiss();
            }
            if (fullScreenListener != null) {
                if (video && !completed) {
                    fullScreenListener.onSkippedVideo();
                }
                fullScreenListener.onAdClose();
            }
            if (rewardListener != null) {
                if (!completed) {
                    rewardListener.onSkippedVideo();
                }
                rewardListener.onAdClose();
            }
        });
    }
}
