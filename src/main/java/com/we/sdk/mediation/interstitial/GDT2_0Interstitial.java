/*
 * Adapts a UnifiedInterstitialAD to the mediation AdListener for the mode-1 path that
 * GDTInterstitial picks. The constructor builds the SDK ad only when the context is an Activity,
 * reading the app id and placement id from the line item's server extras. It attaches a listener
 * that forwards load, failure, exposure, click and close callbacks. loadAd() sets mIsUserRequested
 * before requesting, and the exposure callback reads and clears it, so that flag is the state
 * shared between the request path and the SDK callbacks. loadAd() must run before show(), and
 * destroy() releases the SDK ad when one was built.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDT2_0Interstitial extends GDTBaseInterstitial {
    private Context mContext;
    private UnifiedInterstitialAD mInterstitialAD;
    /**
     * True from loadAd() until the next exposure; it decides whether onADExposure must also report
     * a load.
     */
    private boolean mIsUserRequested;

    @SuppressWarnings("ConstantConditions")
    public GDT2_0Interstitial(final Context context,
                              ILineItem lineItem,
                              AdListener adListener) {
        super(context, lineItem, adListener);
        mContext = context;
        // A non-Activity context leaves mInterstitialAD null, and loadAd() then reports an invalid
        // request instead of touching it.
        if (context instanceof Activity) {
            mInterstitialAD = new UnifiedInterstitialAD(
                    (Activity) context,
                    GDTHelper.getAppId(lineItem.getServerExtras()),
                    GDTHelper.getPosId(lineItem.getServerExtras()),
                    new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            getAdListener().onAdLoaded();
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // GDTHelper converts the SDK error into the mediation AdError type
                            // before it is passed on.
                            getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                        }

                        @Override
                        public void onADOpened() {
                        }

                        @Override
                        public void onADExposure() {
                            // An exposure without a prior loadAd() call also reports the load
                            if (mIsUserRequested) {
                                getAdListener().onAdShown();
                                // Cleared so that a later exposure with no new loadAd() goes
                                // through the else branch.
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
            mInterstitialAD.loadAD();
        } else {
            getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    public void show() {
        mInterstitialAD.show();
    }

    @Override
    public void destroy() {
        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
        }
    }
}
