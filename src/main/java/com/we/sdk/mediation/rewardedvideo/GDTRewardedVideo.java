/*
 * Adapts a RewardVideoAD rewarded video to the CustomRewardedVideo contract and forwards its
 * callbacks to the listener from getAdListener(). The SDK object and its listener are built once
 * in the constructor. loadAd clears mHasLoaded and requests an ad, the listener sets the flag on
 * load, and the flag decides how a later error is reported. isReady lets the ad be shown only
 * while it is unshown and not near expiry.
 */
package com.we.sdk.mediation.rewardedvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTRewardedVideo extends CustomRewardedVideo {

    private RewardVideoAD mRewardVideoAD;
    /**
     * Set by onADLoad and cleared by each loadAd, so an error is judged against the current
     * request.
     */
    private boolean mHasLoaded;

    public GDTRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mRewardVideoAD = new RewardVideoAD(
                context,
                GDTHelper.getAppId(lineItem.getServerExtras()),
                GDTHelper.getPosId(lineItem.getServerExtras()),
                new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                mHasLoaded = true;
                getAdListener().onAdLoaded();
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                getAdListener().onAdShown();
                getAdListener().onVideoStarted();
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                // onReward carries no reward details, so null is passed as the reward item.
                getAdListener().onRewarded(null);
            }

            @Override
            public void onADClick() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onVideoComplete() {
                getAdListener().onVideoCompleted();
            }

            @Override
            public void onADClose() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onError(AdError adError) {
                // Before a load succeeds an error counts as a load failure; once loaded, an error
                // is reported as a close instead.
                if (!mHasLoaded) {
                    getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                } else {
                    getAdListener().onAdClosed();
                }
            }
        });
    }

    @Override
    protected void loadAd() {
        mHasLoaded = false;
        mRewardVideoAD.loadAD();
    }

    @Override
    protected void show() {
        mRewardVideoAD.showAD();
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected boolean isReady() {
        // Ready only if not yet shown and at least one second before expiry on the elapsedRealtime
        // clock; e.g. with expiry at 60000 ms, at 59000 ms the check 59000 < 59000 fails.
        return (!mRewardVideoAD.hasShown()
                && SystemClock.elapsedRealtime() < mRewardVideoAD.getExpireTimestamp() - 1000L);
    }
}
