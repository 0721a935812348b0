/*
 * Abstract base for native ad implementations: it keeps the host AdListener for subclasses and
 * declares the load, feed type, view and destroy operations a wrapper calls.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

public abstract class ToutiaoBaseNative {

    /**
     * Taken from the runtime subclass, so each implementation logs under its own class name.
     */
    protected final String TAG = getClass().getSimpleName();

    private AdListener mListener;

    /**
     * Only the listener is stored; the context and line item are left to subclasses.
     */
    protected ToutiaoBaseNative(Context context, ILineItem lineItem, AdListener adListener) {
        mListener = adListener;
    }

    public abstract void loadAd();

    protected AdListener getAdListener() {
        return mListener;
    }

    public abstract FeedType getFeedType();

    public abstract View getAdView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea);

    public abstract void destroy();

}
