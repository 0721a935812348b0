/*
 * Shows a single native ad in a FrameLayout built on first use. The ad is either loaded through
 * BaseAdLoader or wrapped from an adapter given to the constructor. When an adapter is wrapped,
 * fetchAdUnit, getCurrentAd and isReady use it instead of the loader's result. createAd applies
 * the layout, the per-element feed layouts and the interaction area, so those setters must be
 * called before loading. createAdView and getViewWithLayout remember the last adapter so they can
 * still build a view when no ad is current. Each placement restarts impression checking through
 * one shared InteractionChecker.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.ad.AbstractNativeAd;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.config.model.LineItem;

public class NativeAdPresenter extends BaseAdLoader {
    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private FrameLayout container;
    /**
     * Set only by the wrapping constructor; when non-null it takes precedence over anything the
     * loader provides.
     */
    private AbstractNativeAd adapter;
    private NativeAdLayout titleLayout;
    private NativeAdLayout descLayout;
    private NativeAdLayout ctaLayout;
    private NativeAdLayout mediaLayout;
    private NativeAdLayout adChoicesLayout;

    private InteractionArea interactionArea;

    /**
     * Last adapter that produced a view, reused when fetchAdUnit returns null.
     */
    private AbstractNativeAd lastAdapter;
    /**
     * The single active impression checker; trackImpression replaces it on every placement.
     */
    private InteractionChecker checker;

    @Override
    @Nullable
    public AdAdapter getCurrentAd() {
        return fetchAdUnit();
    }

    public void setNativeLayout(NativeAdLayout layout) {
        nativeLayout = layout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy policy) {
        layoutPolicy = policy;
    }

    public void setTitleLayout(NativeAdLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    public void setDescLayout(NativeAdLayout descLayout) {
        this.descLayout = descLayout;
    }

    public void setCtaLayout(NativeAdLayout ctaLayout) {
        this.ctaLayout = ctaLayout;
    }

    public void setMediaLayout(NativeAdLayout mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    public void setAdChoicesLayout(NativeAdLayout adChoicesLayout) {
        this.adChoicesLayout = adChoicesLayout;
    }

    public void setInteractionArea(InteractionArea area) {
        interactionArea = area;
    }

    public NativeAdPresenter(Context context) {
        super(context);
    }

    /**
     * The container is made with the SDK's context; the wrapped adapter reports through
     * loadCallback.
     */
    public NativeAdPresenter(AbstractNativeAd adapter) {
        super(WeSdk.getDefault().getContext());
        this.adapter = adapter;
        this.adapter.setAdListener(loadCallback);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        // Only CustomNative adapters get the layouts and interaction area; any other kind is
        // rejected with null.
        if (adapter instanceof CustomNative) {
            setNativeLayout((AbstractNativeAd)adapter, nativeLayout, layoutPolicy);
            setFeedLayouts((AbstractNativeAd)adapter, titleLayout, descLayout, ctaLayout, mediaLayout, adChoicesLayout);
            ((AbstractNativeAd)adapter).setInteractionArea(interactionArea);
        } else {
            adapter = null;
        }
        return adapter;
    }

    @Override
    public boolean isReady() {
        if (adapter != null) {
            return adapter.innerIsReady();
        } else {
            return super.isReady();
        }
    }

    @Nullable
    public AbstractNativeAd fetchAdUnit() {
        // Calling super.getCurrentAd bypasses the override above, which would otherwise call back
        // into this method without end.
        return adapter != null ? adapter : (AbstractNativeAd) super.getCurrentAd();
    }

    public View getView() {
        return getView(context);
    }

    public View getView(Context context) {
        boolean needImpression = false;
        // Impression tracking starts only when the container is first created. Later calls refresh
        // its content without starting a new check.
        if (container == null) {
            container = new FrameLayout(context);
            needImpression = true;
        }
        AbstractNativeAd ad = fetchAdUnit();
        if (ad != null) {
            View adView = createAdView(context);
            if (adView != null) {
                // Detaching first lets a view that is already attached elsewhere, for example from
                // getViewWithLayout, be moved here.
                ViewUtil.removeFromParent(adView);
                container.removeAllViews();
                container.addView(adView);
                if (needImpression) {
                    trackImpression(container, ad);
                }
            }
        }
        return container;
    }

    @Override
    protected void onAdReady() {
        // A newly ready ad only refreshes a container that getView has already created.
        if (container != null) {
            AbstractNativeAd ad = fetchAdUnit();
            View adView = createAdView(container.getContext());
            if (adView != null) {
                container.removeAllViews();
                container.addView(adView);
                // Unlike getView, every refresh here restarts impression checking for the new ad.
                trackImpression(container, ad);
            }
        }
    }

    // Falls back to the last used adapter when no ad is currently available.
    private View createAdView(Context context) {
        // true only when the view has to come from lastAdapter; the flag is passed on to
        // innerGetAdView.
        boolean useLast = false;
        AbstractNativeAd ad = fetchAdUnit();
        if (ad == null) {
            useLast = true;
            ad = lastAdapter;
        }
        View adView = null;
        if (ad != null) {
            lastAdapter = ad;
            adView = ad.innerGetAdView(context, useLast);
        }
        return adView;
    }

    public View getViewWithLayout(NativeAdLayout adLayout) {
        AbstractNativeAd ad = fetchAdUnit();
        if (ad == null) {
            ad = lastAdapter;
        }
        View adView = null;
        if (ad != null) {
            lastAdapter = ad;
            // Always passes true together with the given layout. The impression check runs only
            // when the result is a ViewGroup, since checkImpression takes one.
            adView = ad.innerGetAdView(context, true, adLayout);
            if (adView instanceof ViewGroup) {
                trackImpression((ViewGroup)adView, ad);
            }
        }
        return adView;
    }

    private void trackImpression(ViewGroup viewGroup, AdAdapter ad) {
        // The previous checker is destroyed before being replaced, so only one is held at a time.
        if (checker != null) {
            checker.destroy();
        }
        checker = new InteractionChecker(context);
        checker.checkImpression(viewGroup, new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                trackShow(ad);
            }
        });
    }
}
