/*
 * Loads one full-screen slot that an interstitial, banner or native adapter may fill, and shows it
 * according to its type. createAd keeps those three kinds and passes the stored layout and policy
 * to native ones. showAd shows interstitials directly. Banner and native ads have their view
 * detached and handed to MixFullAdActivity together with the ready line item and the icon flag.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.mixfull.MixFullAdActivity;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.ad.AbstractNativeAd;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseAdController;
import com.we.sdk.core.internal.ad.FullScreenAdBase;
import com.we.sdk.core.internal.config.model.LineItem;

public class MixFullPresenter extends BaseAdLoader<AdAdapter> {
    private INativeAdLayoutPolicy layoutPolicy;
    private NativeAdLayout nativeLayout;

    public void setNativeLayout(NativeAdLayout layout) {
        nativeLayout = layout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy policy) {
        layoutPolicy = policy;
    }

    public MixFullPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        if (adapter instanceof CustomBanner || adapter instanceof CustomNative || adapter instanceof CustomInterstitial) {
            // Only AbstractNativeAd adapters take the layout settings; the other accepted kinds
            // are returned unchanged.
            if (adapter instanceof AbstractNativeAd) {
                setNativeLayout((AbstractNativeAd)adapter, nativeLayout, layoutPolicy);
            }
        } else {
            adapter = null;
        }
        return adapter;
    }

    /**
     * Returns the current adapter untyped, or null when none is ready.
     */
    public Object fetchAdUnit() {
        return getCurrentAd();
    }

    public void showAd(boolean useIcon) {
        AdAdapter ad = getCurrentAd();
        if (ad != null) {
            // FullScreenAdBase is tested first, so an adapter of that type is always shown through
            // its own innerShow.
            if (ad instanceof FullScreenAdBase) {
                ((FullScreenAdBase)ad).innerShow();
                trackShow(ad);
            } else if (ad instanceof AbstractNativeAd) {
                View adView = ((AbstractNativeAd)ad).innerGetAdView();
                // The view is detached from any current parent first, since an Android view can
                // have only one parent when the activity attaches it.
                ViewUtil.removeFromParent(adView);
                MixFullAdActivity.showNative(context, adView, (LineItem)ad.getReadyLineItem(), useIcon);
            } else if (ad instanceof BaseAdController) {
                View adView = ((BaseAdController)ad).getAdView();
                ViewUtil.removeFromParent(adView);
                MixFullAdActivity.showBanner(context, adView, (LineItem)ad.getReadyLineItem(), useIcon);
            }
        }
    }
}
