/*
 * Picks one of three Toutiao native implementations by the native mode in the line item's server
 * extras, then forwards load, feed-type, view-building and destroy calls to it.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.mediation.helper.ToutiaoHelper;

public class ToutiaoNative extends CustomNative {

    private ToutiaoBaseNative mNative;

    public ToutiaoNative(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // 0: custom, 1: express, 2: interstitial
        int nativeMode = ToutiaoHelper.getNativeMode(lineItem.getServerExtras());
        // Any mode other than 0, 1 or 2 leaves mNative null; loadAd then reports an
        // invalid-request failure and destroy does nothing.
        if (nativeMode == 0) {
            mNative = new ToutiaoCustomNative(context, lineItem, getAdListener());
        } else if (nativeMode == 1) {
            mNative = new ToutiaoExpressNative(context, lineItem, getAdListener());
        } else if (nativeMode == 2) {
            mNative = new ToutiaoInterstitialNative(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mNative != null) {
            mNative.loadAd();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("Please Check Your Native Mode In Taurus"));
        }
    }

    @Override
    protected FeedType getFeedType() {
        return mNative.getFeedType();
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Passes this wrapper's interaction area on to the delegate together with the layout.
        return mNative.getAdView(nativeAdLayout, getInteractionArea());
    }

    @Override
    protected void destroy() {
        if (mNative != null) {
            mNative.destroy();
        }
    }

}
