/*
 * Picks one GDT interstitial variant from the interstitial mode in the line item's server extras
 * and forwards the CustomInterstitial lifecycle to it. It passes along the superclass listener, so
 * the variant reports straight to the mediation layer.
 */
package com.we.sdk.mediation.interstitial;

import android.content.Context;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTInterstitial extends CustomInterstitial {
    /**
     * Stays null when the mode is neither 0 nor 1; loadAd() and destroy() both check for that.
     */
    private GDTBaseInterstitial mInterstitial;

    @SuppressWarnings("ConstantConditions")
    public GDTInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        int interstitialMode = GDTHelper.getInterstitialMode(lineItem.getServerExtras());
        // 0: normal interstitial, 1: unified (2.0) interstitial
        if (interstitialMode == 0) {
            mInterstitial = new GDTNormalInterstitial(context, lineItem, getAdListener());
        } else if (interstitialMode == 1){
            mInterstitial = new GDT2_0Interstitial(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mInterstitial != null) {
            mInterstitial.loadAd();
        } else {
            // With no delegate, the load fails at once as an invalid request, so the mediation
            // layer can move on.
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Please Check Your Interstitial Mode In Taurus"));
        }
    }

    @Override
    protected void show() {
        // Assumes a delegate exists; with an unknown mode the ad never loads, so show() isn't reached.
        mInterstitial.show();
    }

    @Override
    protected void destroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }
}
