/*
 * Abstract base for custom native ad adapters on AbstractNativeAd: subclasses load and destroy the
 * ad and build its view from a NativeAdLayout. isReady is widened to public and always returns
 * true, and the feed type and interaction area keep the superclass defaults.
 */
package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.AbstractNativeAd;

public abstract class CustomNative extends AbstractNativeAd {

    protected CustomNative(final Context context,
                           final ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected abstract View getAdView(NativeAdLayout adLayout);

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Only delegates, so subclasses get the superclass feed type unless they override this.
     */
    @Override
    protected FeedType getFeedType() {
        return super.getFeedType();
    }

    /**
     * Only delegates, so subclasses get the superclass interaction area unless they override this.
     */
    @Override
    protected InteractionArea getInteractionArea() {
        return super.getInteractionArea();
    }

    /**
     * Final accessor for the base class listener, so subclasses can report native ad events.
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    @Override
    protected abstract void loadAd();

    @Override
    protected abstract void destroy();
}
