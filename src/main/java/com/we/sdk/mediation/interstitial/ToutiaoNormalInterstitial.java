/*
 * Loads and shows a TTInteractionAd for ToutiaoInterstitial's normal mode. The constructor
 * initialises the SDK through ToutiaoHelper. Only for an Activity context does it create the
 * TTAdNative, an AdSlot sized from the screen width, and one InteractionAdListener that every
 * loadAd() reuses. That listener stores the delivered ad in mAd, hooks its click, show and dismiss
 * events to the mediation listener, and reports loaded at once; a null ad becomes a no-fill
 * failure. show() displays mAd in the Activity captured at construction.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.mediation.helper.ToutiaoHelper;

public class ToutiaoNormalInterstitial extends ToutiaoBaseInterstitial {
    private TTAdNative mTTAdNative;
    private TTInteractionAd mAd;
    private AdSlot mAdSlot;
    private TTAdNative.InteractionAdListener mAdListener;
    /**
     * The construction context; loadAd() and show() test this for being an Activity, not any later
     * argument.
     */
    private Context mContext;

    @SuppressWarnings("ConstantConditions")
    public ToutiaoNormalInterstitial(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        mContext = context;
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        if (context instanceof Activity) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            int widthPx = ScreenUtil.getScreenWidth(context);
            // Height is 3/2 of the width, with the integer division done first: a 1080 px width
            // gives 540 * 3 = 1620, and a 1081 px width also gives 1620.
            int heightPx = widthPx / 2 * 3;
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(widthPx, heightPx)
                    .build();

            mAdListener = new TTAdNative.InteractionAdListener() {
                @Override
                public void onError(int code, String message) {
                    getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
                }

                @Override
                public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                    if (ttInteractionAd != null) {
                        mAd = ttInteractionAd;
                        ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                getAdListener().onAdClicked();
                            }

                            @Override
                            public void onAdShow() {
                                getAdListener().onAdShown();
                            }

                            @Override
                            public void onAdDismiss() {
                                getAdListener().onAdClosed();
                            }
                        });

                        // Loaded is reported only after the interaction listener is attached, so
                        // later show, click and dismiss events reach the mediation listener.
                        getAdListener().onAdLoaded();
                    } else {
                        getAdListener().onAdFailedToLoad(AdError.NO_FILL());
                    }
                }
            };

        }
    }

    @Override
    public void loadAd() {
        if (mContext instanceof Activity) {
           mTTAdNative.loadInteractionAd(mAdSlot, mAdListener);
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    public void show(Context context) {
        // The context argument is ignored; the ad is shown in the construction Activity, and
        // nothing happens when that context is not an Activity.
        if (mContext instanceof Activity) {
            mAd.showInteractionAd((Activity) mContext);
        }
    }

    @Override
    public void destroy() {

    }
}
