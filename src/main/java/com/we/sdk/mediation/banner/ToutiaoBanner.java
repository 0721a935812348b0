/*
 * Loads a banner through the openadsdk TTAdNative API and exposes it as a CustomBanner. The
 * constructor initialises the SDK with the line item's server extras and builds an AdSlot whose
 * accepted image size comes from the line item's BannerAdSize. loadAd sends that slot with a
 * listener that stores the returned view for getAdView and reports events. The mUserLoad flag
 * links the load and show callbacks so that each load is reported as loaded only once.
 */
package com.we.sdk.mediation.banner;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.BannerAdSize;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.mediation.helper.ToutiaoHelper;

public class ToutiaoBanner extends CustomBanner {

    private AdSlot mAdSlot;
    private TTAdNative mTTAdNative;
    private TTAdNative.BannerAdListener mAdListener;
    /**
     * Set by loadAd and cleared by the first onAdShow after it, which lets that show be told apart
     * from later shows of the same ad.
     */
    private boolean mUserLoad;

    public ToutiaoBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);

        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(getWidth(context, lineItem.getBannerAdSize()),
                        getHeight(context, lineItem.getBannerAdSize()))
                .build();

        mAdListener = new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(
                        ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                View view = ttBannerAd.getBannerView();
                // A load that returns no view is reported as an internal error, and mBannerView
                // keeps any earlier view.
                if (view == null) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR());
                    return;
                }
                mBannerView = view;
                //设置轮播的时间间隔
                ttBannerAd.setSlideIntervalTime(30 * 1000);
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // The first show after loadAd only clears the flag, because onBannerAdLoad
                        // has already reported loaded. Each later show reports loaded again before
                        // shown, so load, show, show gives loaded, shown, loaded, shown.
                        if (mUserLoad) mUserLoad = false;
                        else getAdListener().onAdLoaded();
                        getAdListener().onAdShown();
                    }
                });

                getAdListener().onAdLoaded();
            }
        };
    }

    /**
     * Returns the requested width in pixels. For example, BANNER_300_250 gives dip2px of 300, and
     * any size not listed falls back to 320 dp.
     */
    private int getWidth(Context context, BannerAdSize bannerAdSize) {
        switch (bannerAdSize) {
            case BANNER_320_100:
                return ScreenUtil.dip2px(context, 320);
            case BANNER_300_250:
                return ScreenUtil.dip2px(context, 300);
            case BANNER_468_60:
                return ScreenUtil.dip2px(context, 468);
            case BANNER_728_90:
                return ScreenUtil.dip2px(context, 728);
            default:
                return ScreenUtil.dip2px(context, 320);
        }
    }

    /**
     * Height counterpart of getWidth. The fallback is 50 dp, so a size that is not listed requests
     * 320 by 50 dp.
     */
    private int getHeight(Context context, BannerAdSize bannerAdSize) {
        switch (bannerAdSize) {
            case BANNER_320_100:
                return ScreenUtil.dip2px(context, 100);
            case BANNER_300_250:
                return ScreenUtil.dip2px(context, 250);
            case BANNER_468_60:
                return ScreenUtil.dip2px(context, 60);
            case BANNER_728_90:
                return ScreenUtil.dip2px(context, 90);
            default:
                return ScreenUtil.dip2px(context, 50);
        }
    }

    @Override
    protected void loadAd() {
        // Set before the request so that the first onAdShow of this load does not report loaded a
        // second time.
        mUserLoad = true;
        mTTAdNative.loadBannerAd(mAdSlot, mAdListener);
    }

    /**
     * Null until the first onBannerAdLoad that returns a view, and replaced by each later
     * successful load.
     */
    private View mBannerView;

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    protected void destroy() {
    }

}
