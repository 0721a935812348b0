/*
 * Picks a native implementation from the native mode in the line item's server extras and forwards
 * every lifecycle call to it. It passes its own AdListener, so the implementation's load, show and
 * click events reach the host.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTNative extends CustomNative {

    /**
     * Null when the mode is not 0, 1 or 2; loadAd then fails with an invalid-request error instead
     * of loading.
     */
    private GDTBaseNative mNative;

    public GDTNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        int nativeMode = GDTHelper.getNativeMode(lineItem.getServerExtras());
        // 0: custom native, 1: express native, 2: custom 2.0 native
        if(nativeMode == 0) {
            mNative = new GDTCustomNative(context, lineItem, getAdListener());
        } else if (nativeMode == 1) {
            mNative = new GDTExpressNative(context, lineItem, getAdListener());
        } else if (nativeMode == 2) {
            mNative = new GDTCustom2_0Native(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mNative != null) {
            mNative.loadAd();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Please Check Your Native Mode In Taurus"));
        }
    }

    @Override
    protected FeedType getFeedType() {
        // Assumes a supported mode, as mNative is used directly.
        return mNative.getFeedType();
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // The interaction area comes from the base class and, in the custom implementation,
        // decides which views count as clickable.
        return mNative.getAdView(nativeAdLayout, getInteractionArea());
    }

    @Override
    protected void destroy() {
        if (mNative != null) {
            mNative.destroy();
        }
    }
}
