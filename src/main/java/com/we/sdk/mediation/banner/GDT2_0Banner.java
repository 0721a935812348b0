/*
 * Wraps a UnifiedBannerView so the mediation layer can load, show and destroy it through the
 * GDTBaseBanner contract. The view is built in the constructor only when the context is an
 * Activity, using the app and placement ids read from the line item's server extras. Its listener
 * turns SDK events into calls on the shared AdListener. loadAd then either starts the SDK load or
 * reports an invalid request, and getAdView returns whichever view was built.
 */
package com.we.sdk.mediation.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDT2_0Banner extends GDTBaseBanner {

    private UnifiedBannerView mBannerView;
    private Context mContext;

    public GDT2_0Banner(Context context, ILineItem lineItem,
                        AdListener listener) {
        super(context, lineItem, listener);

        mContext = context;
        // The SDK view needs an Activity, so for any other context mBannerView stays null and the
        // failure is reported later, from loadAd.
        if (mContext instanceof Activity) {
            mBannerView = new UnifiedBannerView((Activity) mContext,
                    GDTHelper.getAppId(lineItem.getServerExtras()),
                    GDTHelper.getPosId(lineItem.getServerExtras()),
                    new UnifiedBannerADListener() {
                        // GDTHelper converts the SDK error into the mediation AdError before it
                        // reaches the listener.
                        @Override
                        public void onNoAD(AdError error) {
                            getAdListener().onAdFailedToLoad(
                                    GDTHelper.getAdError(error));
                        }

                        @Override
                        public void onADReceive() {
                            getAdListener().onAdLoaded();
                        }

                        @Override
                        public void onADExposure() {
                            getAdListener().onAdShown();
                        }

                        @Override
                        public void onADClicked() {
                            getAdListener().onAdClicked();
                        }

                        @Override
                        public void onADClosed() {
                            getAdListener().onAdClosed();
                        }

                        // The leave-application and overlay open and close events are not
                        // forwarded, so the listener sees only load, failure, show, click and
                        // close.
                        @Override
                        public void onADLeftApplication() {

                        }

                        @Override
                        public void onADOpenOverlay() {
                        }

                        @Override
                        public void onADCloseOverlay() {

                        }
                    });
            //30 秒刷新一次
            mBannerView.setRefresh(30);
        }
    }

    @Override
    public void loadAd() {
        if (mContext instanceof Activity)
            mBannerView.loadAD();
        else {
            getAdListener().onAdFailedToLoad(
                    com.we.sdk.core.api.listener.AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    public View getAdView() {
        // Null when the context was not an Activity.
        return mBannerView;
    }

    @Override
    public void destroy() {
        if (mBannerView != null)
            mBannerView.destroy();
    }

}
