/*
 * Adapts a SplashAD splash to CustomSplash, which here needs an Activity context. The constructor
 * builds the listener only for an Activity. loadAd then constructs the SplashAD in the view from
 * getContainer, and no other load call is made, so construction is what starts the request. For
 * any other context loadAd reports an invalid-request failure instead, and getAdView hands back
 * the same container.
 */
package com.we.sdk.mediation.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomSplash;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTSplash extends CustomSplash {

    private Context mContext;
    private ILineItem mLineItem;
    private SplashAD mSplashAd;
    /**
     * Null when the context is not an Activity; loadAd then never builds a SplashAD, so the null
     * is never passed on.
     */
    private SplashADListener mAdListener;

    public GDTSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        mLineItem = lineItem;
        if (mContext instanceof Activity) {
            mAdListener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    LogUtil.d(TAG, "onADDismissed");
                    getAdListener().onAdClosed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                }

                @Override
                public void onADPresent() {
                    // Presentation is the first success signal, so loaded and shown are reported
                    // together, in that order.
                    getAdListener().onAdLoaded();
                    getAdListener().onAdShown();
                }

                @Override
                public void onADClicked() {
                    getAdListener().onAdClicked();
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    LogUtil.d(TAG, "onADTick: " + millisUntilFinished);
                }

                @Override
                public void onADExposure() {
                    LogUtil.d(TAG, "onADExposure");
                }
            };
        }
    }

    @Override
    protected void loadAd() {
        if (mContext instanceof Activity) {
            mSplashAd = new SplashAD(
                    (Activity) mContext,
                    getContainer(),
                    GDTHelper.getAppId(mLineItem.getServerExtras()),
                    GDTHelper.getPosId(mLineItem.getServerExtras()),
                    mAdListener);

        } else {
            // Fails at once with INVALID_REQUEST plus a reason, because SplashAD is only built
            // from an Activity.
            getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INVALID_REQUEST()
                    .appendError("Context Is Not Activity"));
        }
    }

    @Override
    protected View getAdView() {
        return getContainer();
    }

    @Override
    protected void destroy() {

    }
}
