/*
 * Adapts the older InterstitialAD to the mediation AdListener for the mode-0 path that
 * GDTInterstitial picks. When the context is an Activity, the constructor creates the SDK ad from
 * the app and placement ids in the server extras. It then attaches a listener that maps the SDK
 * callbacks onto onAdLoaded, onAdFailedToLoad, onAdShown, onAdClicked and onAdClosed. loadAd()
 * raises mIsUserRequested before calling loadAD(), and the exposure callback consumes it. As a
 * result, a requested load reports shown once, while an unrequested exposure reports loaded and
 * shown together.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTNormalInterstitial extends GDTBaseInterstitial{
    private InterstitialAD mInterstitialAd;
    private Context mContext;
    /**
     * Set by loadAd() and cleared by the first exposure after it.
     */
    private boolean mIsUserRequested;

    @SuppressWarnings("ConstantConditions")
    public GDTNormalInterstitial(final Context context,
                                 ILineItem lineItem,
                                 AdListener adListener) {
        super(context, lineItem, adListener);
        mContext = context;
        // Without an Activity no SDK ad is built and mInterstitialAd stays null; destroy() allows
        // for that and loadAd() fails early.
        if (context instanceof Activity) {

            mInterstitialAd = new InterstitialAD(
                    (Activity) context,
                    GDTHelper.getAppId(lineItem.getServerExtras()),
                    GDTHelper.getPosId(lineItem.getServerExtras()));
            mInterstitialAd.setADListener(new InterstitialADListener() {
                @Override
                public void onADReceive() {
                    getAdListener().onAdLoaded();
                }

                @Override
                public void onNoAD(AdError adError) {
                    getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                }

                // The open and leave-application events have no matching AdListener call and are
                // dropped.
                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                    // An exposure without a prior loadAd() call also reports the load
                    if (mIsUserRequested) {
                        getAdListener().onAdShown();
                        mIsUserRequested = false;
                    } else {
                        getAdListener().onAdLoaded();
                        getAdListener().onAdShown();
                    }
                }

                @Override
                public void onADClicked() {
                    getAdListener().onAdClicked();
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                    getAdListener().onAdClosed();
                }
            });
        }
    }

    @Override
    public void loadAd() {
        if (mContext instanceof Activity) {
            mIsUserRequested = true;
            mInterstitialAd.loadAD();
        } else {
            getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    public void show() {
        mInterstitialAd.show();
    }

    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }
}
