/*
 * Wraps the ad SDK's express native ad, whose view the SDK builds and draws itself, behind the
 * same loadAd, getFeedType, getAdView and destroy contract as the custom adapter. loadAd requests
 * one ad. The load callback keeps the first view, destroys any earlier one, and asks the new view
 * to render; only a successful render is reported to the AdListener as loaded. Exposure, click and
 * close callbacks are forwarded unchanged, while the video callbacks only log.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.List;

public class GDTExpressNative extends GDTBaseNative {

    /**
     * Rendered ad view handed out by getAdView; null until onADLoaded first gets a non-null item,
     * and replaced on each later load.
     */
    private NativeExpressADView mADView;
    /**
     * Requests full-width views whose height adapts to their content; reused by each loadAd.
     */
    private NativeExpressAD mExpressAD;

    public GDTExpressNative(Context context, final ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);

        // Log-only listener, attached only to views whose bound data reports pattern type 2.
        NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
            @Override
            public void onVideoInit(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoInit");
            }

            @Override
            public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoLoading");
            }

            @Override
            public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
                LogUtil.d(TAG, "onVideoReady");
            }

            @Override
            public void onVideoStart(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoPause");
            }

            @Override
            public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                LogUtil.d(TAG, "onVideoError");
            }

            @Override
            public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoPageOpen");
            }

            @Override
            public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                LogUtil.d(TAG, "onVideoPageClose");
            }
        };

        mExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), GDTHelper.getAppId(lineItem.getServerExtras()), GDTHelper.getPosId(lineItem.getServerExtras()), new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only the first view is used; an empty or null list, or a null first item, is
                // reported as a load failure.
                if (list != null && !list.isEmpty()) {
                    NativeExpressADView nativeExpressADView = list.get(0);
                    if (nativeExpressADView != null) {
                        // The previous view is destroyed before the field is overwritten, since
                        // the field is the only place this adapter keeps it.
                        if (mADView != null) {
                            mADView.destroy();
                        }
                        mADView = nativeExpressADView;
                        // pattern type 2 is a video ad
                        if(mADView.getBoundData().getAdPatternType() == 2) {
                            mADView.setMediaListener(mediaListener);
                        }
                        // Rendering settles the load result later through onRenderSuccess or
                        // onRenderFail, and the return skips the failure report below.
                        mADView.render();
                        return;
                    }
                }
                getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INTERNAL_ERROR().appendError("onADLoaded But list isEmpty"));
            }

            // Loaded is reported once the view has rendered, so getAdView gives a drawn view.
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INTERNAL_ERROR().appendError("Render Failed"));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                getAdListener().onAdShown();
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                getAdListener().onAdClosed();
            }

            // Leaving the application and overlay open or close events are ignored.
            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
            }
        });

        mExpressAD.setBrowserType(BrowserType.Sys);//可选，设置该广告的点击行为
        mExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);//可选

        //设置为：任何网络情况下都自动播放视频
        mExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setAutoPlayMuted(true)
                .build());
    }

    @Override
    public void loadAd() {
        // Requests a single ad; the result arrives in the listener built in the constructor.
        mExpressAD.loadAD(1);
    }

    /**
     * Express views are drawn by the SDK, so no specific feed type is reported.
     */
    @Override
    public FeedType getFeedType() {
        return FeedType.UNKNOWN;
    }

    /**
     * The layout and interaction area are ignored, because the SDK builds the content and reports
     * clicks itself; this returns null before a successful load.
     */
    @Override
    public View getAdView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        return mADView;
    }

    @Override
    public void destroy() {
        // Nothing to release before an ad has loaded.
        if (mADView != null) {
            mADView.destroy();
        }
    }
}
