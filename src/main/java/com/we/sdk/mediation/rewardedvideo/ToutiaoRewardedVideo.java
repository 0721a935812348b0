/*
 * Adapts the TTAdNative rewarded video to CustomRewardedVideo. The constructor initialises the
 * helper with the line item's server extras and creates a TTAdNative. It also builds one AdSlot
 * and one load listener, which every loadAd reuses. A loaded TTRewardVideoAd is stored in mAd and
 * given an interaction listener that forwards show, click, close, completion and reward events.
 * Success reaches the mediation listener only once the video is cached, and both show methods use
 * mAd, so a load must have finished first.
 */
package com.we.sdk.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.mediation.helper.ToutiaoHelper;

public class ToutiaoRewardedVideo extends CustomRewardedVideo {

    private Context mContext;
    private TTAdNative mTTAdNative;
    /**
     * Null until onRewardVideoAdLoad runs; each later successful load replaces it.
     */
    private TTRewardVideoAd mAd;
    private AdSlot mAdSlot;
    private TTAdNative.RewardVideoAdListener mAdListener;

    public ToutiaoRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ToutiaoHelper.getOrientation(lineItem.getServerExtras()))
                .build();
        mAdListener = new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad object arrives before its video is cached, so it is stored here but
                // onAdLoaded waits for onRewardVideoCached.
                mAd = ad;
                mAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        getAdListener().onAdShown();
                        getAdListener().onVideoStarted();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        getAdListener().onAdClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                        getAdListener().onVideoCompleted();
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // A verified reward passes on its name and amount as given.
                        if (rewardVerify) {
                            getAdListener().onRewarded(new RewardedVideoAd.RewardItem(rewardName, rewardAmount));
                        } else {
                            getAdListener().onRewardFailed();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                getAdListener().onAdLoaded();
            }
        };
    }

    @Override
    protected void loadAd() {
        mTTAdNative.loadRewardVideoAd(mAdSlot, mAdListener);
    }

    @Override
    protected void show() {
        // With a context that is not an Activity nothing is shown and no listener callback is
        // made.
        if (mContext instanceof Activity) {
            mAd.showRewardVideoAd((Activity) mContext);
        }
    }

    @Override
    protected void show(@Nullable Activity activity) {
        // A null activity falls back to the constructor's context, which must be an Activity for
        // anything to show.
        if (activity == null) {
            show();
        } else {
            mAd.showRewardVideoAd(activity);
        }
    }

    @Override
    protected void destroy() {

    }
}
