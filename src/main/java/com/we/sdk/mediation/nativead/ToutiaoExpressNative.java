/*
 * Loads a Toutiao express (SDK-rendered) native ad and exposes its rendered view. loadAd requests
 * one ad, attaches an interaction listener to the first one returned, and calls render. Success is
 * reported only after rendering: onRenderSuccess stores the view and calls onAdLoaded, and
 * onRenderFail reports a load failure. getAdView then returns that stored view, and destroy
 * releases the SDK ad.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.ToutiaoHelper;

import java.util.List;

public class ToutiaoExpressNative extends ToutiaoBaseNative {
    private ILineItem mLineItem;

    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mExpressAd;
    /**
     * Null until a render succeeds; getAdView returns it as is, ignoring the layout and
     * interaction area it is given.
     */
    private NativeExpressView mRenderedView;

    /**
     * Reset on every successful render so each rendered ad forwards at most one onAdShown.
     */
    private boolean mHasShown;

    private AdSlot mAdSlot;
    private int mCount;

    public ToutiaoExpressNative(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);

        ToutiaoHelper.init(context, lineItem.getServerExtras());

        this.mLineItem = lineItem;

        // The application context is passed to the SDK here, unlike the custom native adapter,
        // which passes the caller's context.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());

        // Requests one ad for the code id from the server extras, with an accepted express view
        // width of 350 and a height of 0.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(this.mLineItem.getServerExtras()))    //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 0)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    @Override
    public void loadAd() {
        mTTAdNative.loadNativeExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onNativeExpressAdLoad but list is empty"));
                    return;
                }
                // Only the first ad is used; a null first element is reported as an internal
                // error.
                TTNativeExpressAd ad = list.get(0);
                if (ad != null) {
                    mExpressAd = ad;
                    // The listener must be attached before render is called so that the render
                    // result callbacks reach it.
                    mExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            LogUtil.d(TAG, "onAdClicked");
                            getAdListener().onAdClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            LogUtil.d(TAG, "onAdShow");
                            if (!mHasShown) {
                                mHasShown = true;
                                getAdListener().onAdShown();
                            }
                        }

                        // A render failure is reported through onAdFailedToLoad, because
                        // onAdLoaded is reported only after rendering.
                        public void onRenderFail(NativeExpressView nativeExpressView, String msg, int code) {
                            LogUtil.d(TAG, "onRenderFail");
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Render Failed"));
                        }

                        // Storing the view before onAdLoaded ensures getAdView returns it to any
                        // caller reacting to the load event.
                        public void onRenderSuccess(NativeExpressView nativeExpressView, float width, float height) {
                            mHasShown = false;
                            mRenderedView = nativeExpressView;
                            getAdListener().onAdLoaded();
                        }
                    });
                    mExpressAd.render();
                } else {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onNativeExpressAdLoad but list is Empty"));
                }
            }

            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }
        });
    }

    @Override
    public FeedType getFeedType() {
        // Express ads are drawn by the SDK itself, so no feed type is derived from their content.
        return FeedType.UNKNOWN;
    }

    @Override
    public View getAdView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        return mRenderedView;
    }

    @Override
    public void destroy() {
        // Nothing is released if no ad was ever loaded.
        if (mExpressAd != null) {
            mExpressAd.destroy();
        }
    }
}
