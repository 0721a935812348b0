/*
 * Loads and shows a TTFullScreenVideoAd for ToutiaoInterstitial's full-screen-video mode. The
 * constructor initialises the SDK through ToutiaoHelper and creates a TTAdNative from the
 * application context. It also builds one AdSlot from the code id and orientation in the server
 * extras, and every loadAd() call reuses that slot. A successful load stores the ad in mVideoAd
 * and wires its interaction callbacks to the mediation listener. Loaded is reported only later,
 * from onFullScreenVideoCached, and show() depends on a prior load having delivered mVideoAd.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.ToutiaoHelper;

public class ToutiaoFullScreenVideoInterstitial extends ToutiaoBaseInterstitial {
    private TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mVideoAd;
    private AdSlot mAdSlot;

    public ToutiaoFullScreenVideoInterstitial(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        // The application context is used here, so unlike the normal variant, construction does
        // not need an Activity; only show() does.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .setOrientation(ToutiaoHelper.getOrientation(lineItem.getServerExtras()))
                .build();
    }

    @Override
    public void loadAd() {
        mTTAdNative.loadFullScreenVideoAd(mAdSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Receiving the ad is not yet reported as loaded; that waits for the cache
                // callback below.
                mVideoAd = ttFullScreenVideoAd;
                mVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        getAdListener().onAdShown();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        getAdListener().onAdClosed();
                    }

                    // Video completion and skip are only logged, not forwarded to the listener.
                    @Override
                    public void onVideoComplete() {
                        LogUtil.d(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.d(TAG, "onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                getAdListener().onAdLoaded();
            }
        });
    }

    @Override
    public void show(Context context) {
        // A non-Activity context only logs and shows nothing, and the listener gets no callback.
        if (context instanceof Activity) {
            mVideoAd.showFullScreenVideoAd((Activity) context);
        } else {
            LogUtil.d(TAG, "Cannot To Show, Context Is Not Activity");
        }
    }

    @Override
    public void destroy() {

    }
}
