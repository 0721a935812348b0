/*
 * Chooses a Toutiao interstitial variant, normal or full-screen video, from the mode in the server
 * extras and forwards the CustomInterstitial lifecycle to it. The construction context is kept so
 * that show() without an Activity can pass it on. An explicit Activity, when one is given, takes
 * precedence over that context.
 */
package com.we.sdk.mediation.interstitial;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.mediation.helper.ToutiaoHelper;
import com.we.sdk.mediation.helper.ToutiaoInterstitialMode;

public class ToutiaoInterstitial extends CustomInterstitial {
    private Context mContext;
    /**
     * Null when the mode matches neither ToutiaoInterstitialMode constant; loadAd() then fails as
     * an invalid request.
     */
    private ToutiaoBaseInterstitial mInterstitial;

    public ToutiaoInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        int interstitialMode = ToutiaoHelper.getInterstitialMode(lineItem.getServerExtras());
        if (interstitialMode == ToutiaoInterstitialMode.NORMAL) {
            mInterstitial = new ToutiaoNormalInterstitial(context, lineItem, getAdListener());
        } else if (interstitialMode == ToutiaoInterstitialMode.FULLSCREENVIDEO) {
            mInterstitial = new ToutiaoFullScreenVideoInterstitial(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mInterstitial != null) {
            mInterstitial.loadAd();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("Please Check Your Interstitial Mode In Taurus"));
        }
    }

    @Override
    protected void show() {
        mInterstitial.show(mContext);
    }

    @Override
    protected void show(@Nullable Activity activity) {
        // A null activity falls back to show(), which uses the stored construction context.
        if (activity != null) {
            mInterstitial.show(activity);
        } else {
            show();
        }
    }

    @Override
    protected void destroy() {
        // Destroy is skipped when no variant was built for the configured mode.
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }
}
