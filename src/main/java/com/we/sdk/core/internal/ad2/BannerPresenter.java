/*
 * Loads banner ads through BaseAdLoader and shows the current one inside one FrameLayout that it
 * builds on first use. createAd keeps only CustomBanner or CustomNative adapters and discards the
 * rest. Banner adapters receive whatever container exists when they are created, which is null
 * until getView has run. Native adapters receive the layout and policy set beforehand. onAdReady
 * swaps each newly ready ad's view into that container and, for native ads, records a show once
 * the impression checker fires.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.ad.AbstractNativeAd;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseAdController;
import com.we.sdk.core.internal.config.model.LineItem;

public class BannerPresenter extends BaseAdLoader<AdAdapter> {
    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private FrameLayout container;

    public void setNativeLayout(NativeAdLayout layout) {
        nativeLayout = layout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy policy) {
        layoutPolicy = policy;
    }

    public BannerPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        // Any adapter of another kind is rejected by returning null, so it is never used by this
        // presenter.
        if (adapter instanceof CustomBanner || adapter instanceof CustomNative) {
            if (adapter instanceof CustomBanner) {
                ((CustomBanner)adapter).setContainer(container);
            } else {
                setNativeLayout((AbstractNativeAd)adapter, nativeLayout, layoutPolicy);
            }
        } else {
            adapter = null;
        }
        return adapter;
    }

    public View fetchAdUnit() {
        return getView(context);
    }

    /**
     * The container is built only on the first call. Later calls return the same container without
     * rebuilding it, because onAdReady refreshes its content.
     */
    public View getView(Context context) {
        if (container == null) {
            container = new FrameLayout(context);
            View adView = createAdView(context);
            if (adView != null) {
                // After addView the child's params are FrameLayout.LayoutParams. The cast on the
                // next line relies on this to centre the ad.
                container.addView(adView);
                ((FrameLayout.LayoutParams)adView.getLayoutParams()).gravity = Gravity.CENTER;
            }
        }
        return container;
    }

    @Override
    protected void onAdReady() {
        // Nothing happens until getView has created the container; an ad that becomes ready
        // earlier is shown on the first getView.
        if (container != null) {
            final AdAdapter ad = getCurrentAd();
            View adView = createAdView(container.getContext());
            // The identity check avoids removing and re-adding a view that is already the
            // container's first child.
            if (adView != null && container.getChildAt(0) != adView) {
                container.removeAllViews();
                container.addView(adView);
                ((FrameLayout.LayoutParams)adView.getLayoutParams()).gravity = Gravity.CENTER;
            }
            // Only native ads get an impression check here, and trackShow runs only when that
            // check reports an impression.
            if (ad instanceof CustomNative) {
                new InteractionChecker(context).checkImpression(container, new SimpleImpressionListener() {
                        @Override
                        public void onImpression() {
                            trackShow(ad);
                        }
                    });
            }
        }
    }

    /**
     * Banner controllers supply their own view, while native ads build theirs. The no-argument
     * variant is used when context is null, and null is returned when there is no current ad or it
     * is neither type.
     */
    private View createAdView(Context context) {
        AdAdapter ad = getCurrentAd();
        if (ad != null) {
            if (ad instanceof BaseAdController) {
                return ((BaseAdController)ad).getAdView();
            }
            if (ad instanceof AbstractNativeAd) {
                return context == null ? ((AbstractNativeAd)ad).innerGetAdView() :
                       ((AbstractNativeAd)ad).innerGetAdView(context);
            }
        }
        return null;
    }

    /**
     * Exposes the current adapter as a plain Object.
     */
    public Object getAdObject() {
        return getCurrentAd();
    }
}
