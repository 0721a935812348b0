/*
 * Loads a splash ad into a container supplied by the caller. setContainer, setBottomArea and
 * setSize must be called before loading, because createAd copies them into each CustomSplash
 * adapter and drops any other kind. onAdReady moves the ad's view into the container unless that
 * view is the container itself. It then records a show once the impression checker fires on the
 * container.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomSplash;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseSplashAd;
import com.we.sdk.core.internal.config.model.LineItem;

public class SplashPresenter extends BaseAdLoader<BaseSplashAd> {
    private ViewGroup container;
    private View bottomArea;
    /**
     * Width and height stay 0 until setSize is called, and adapters receive whatever values are
     * set at creation time.
     */
    private int width;
    private int height;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBottomArea(View area) {
        bottomArea = area;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public SplashPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        if (adapter instanceof CustomSplash) {
            ((CustomSplash)adapter).setContainer(container);
            ((CustomSplash)adapter).setBottomArea(bottomArea);
            ((CustomSplash)adapter).setSize(width, height);
        } else {
            adapter = null;
        }
        return adapter;
    }

    @Override
    protected void onAdReady() {
        final BaseSplashAd ad = getCurrentAd();
        if (ad != null) {
            View adView = ad.innerGetAdView();
            // Skipped when the adapter's view is the container itself, since a view cannot be
            // added to itself.
            if (adView != null && adView != container) {
                LogUtil.d(tag, "Add Splash View");
                ViewUtil.removeFromParent(adView);
                container.removeAllViews();
                container.addView(adView);
            } else {
                LogUtil.d(tag, "View is Null or View is Container");
            }
            // The impression check runs on the container whether or not a view was swapped in
            // above.
            if (container != null) {
                new InteractionChecker(context).checkImpression(container, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        trackShow(ad);
                    }
                });
            }
        } else {
            LogUtil.d(tag, "Adapter is Null");
        }
    }
}
