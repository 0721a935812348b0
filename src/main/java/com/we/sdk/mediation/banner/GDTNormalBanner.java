/*
 * Wraps the older BannerView in ADSize.BANNER format behind the GDTBaseBanner contract. When the
 * context is an Activity, the constructor builds the view from the app and placement ids in the
 * server extras and sets it to refresh every 30 seconds. It also attaches a listener that logs
 * each SDK event under TAG and forwards load, failure, show, close and click to the shared
 * AdListener. loadAd starts the SDK load, or reports an invalid request when the context is not an
 * Activity.
 */
package com.we.sdk.mediation.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.GDTHelper;

public class GDTNormalBanner extends GDTBaseBanner {

    private BannerView mBannerView;
    private Context mContext;

    public GDTNormalBanner(Context context, ILineItem lineItem,
                           AdListener listener) {
        super(context, lineItem, listener);

        mContext = context;
        // With a non-Activity context no view or listener is created, so mBannerView stays null
        // and getAdView returns null.
        if (mContext instanceof Activity) {
            mBannerView = new BannerView((Activity) mContext,
                    ADSize.BANNER, GDTHelper.getAppId(lineItem.getServerExtras()),
                    GDTHelper.getPosId(lineItem.getServerExtras()));
            //30 秒刷新一次
            mBannerView.setRefresh(30);

            // onNoAD maps the SDK error through GDTHelper, and every other callback logs its event
            // before forwarding it.
            mBannerView.setADListener(new BannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    getAdListener().onAdFailedToLoad(
                            GDTHelper.getAdError(error));
                }

                @Override
                public void onADReceiv() {
                    LogUtil.d(TAG, "onADReceiv");
                    getAdListener().onAdLoaded();
                }

                @Override
                public void onADExposure() {
                    LogUtil.d(TAG, "onADExposure");
                    getAdListener().onAdShown();
                }

                @Override
                public void onADClosed() {
                    LogUtil.d(TAG, "onADClosed");
                    getAdListener().onAdClosed();
                }

                @Override
                public void onADClicked() {
                    LogUtil.d(TAG, "onADClicked");
                    getAdListener().onAdClicked();
                }

                // These three events are only logged and never reach the AdListener.
                @Override
                public void onADLeftApplication() {
                    LogUtil.d(TAG, "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay() {
                    LogUtil.d(TAG, "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay() {
                    LogUtil.d(TAG, "onADCloseOverlay");
                }
            });
        }
    }

    @Override
    public void loadAd() {
        // This is the same Activity check the constructor uses, so mBannerView is non-null
        // whenever loadAD is called.
        if (mContext instanceof Activity)
            mBannerView.loadAD();
        else {
            getAdListener().onAdFailedToLoad(
                    com.we.sdk.core.api.listener.AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void destroy() {
        if (mBannerView != null)
            mBannerView.destroy();
    }
}
