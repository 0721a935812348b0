/*
 * Chooses which GDTBaseBanner implementation backs this CustomBanner from the banner mode in the
 * line item's server extras, then passes the load, view and destroy calls on to it.
 */
package com.we.sdk.mediation.banner;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTBanner extends CustomBanner {

    private GDTBaseBanner mBanner;

    public GDTBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // 0 for 1.0x,  1 for 2.0x
        int mode = GDTHelper.getBannerMode(lineItem.getServerExtras());
        // Any mode other than 0 or 1 leaves mBanner null, so loadAd reports an invalid request,
        // getAdView returns null and destroy does nothing.
        if (mode == 0) {
            // The delegate gets this banner's listener, so its events reach callers as this
            // banner's own events.
            mBanner = new GDTNormalBanner(context, lineItem, getAdListener());
        } else if (mode == 1) {
            mBanner = new GDT2_0Banner(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mBanner != null)
            mBanner.loadAd();
        else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("Please Check Your Banner Mode In Taurus"));
        }
    }

    @Override
    public View getAdView() {
        return mBanner != null ? mBanner.getAdView() : null;
    }

    @Override
    protected void destroy() {
        if (mBanner != null)
            mBanner.destroy();
    }

}
