/*
 * Common base for the GDT native ad wrappers: it stores the listener that subclasses report load,
 * show, click and error events to. It also fixes the load, feed-type, view-building and destroy
 * methods they must provide.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

public abstract class GDTBaseNative {
    protected final String TAG = getClass().getSimpleName();

    private AdListener mListener;

    /**
     * Only the listener is kept; context and line item are accepted so subclasses share one
     * constructor shape.
     */
    protected GDTBaseNative(Context context, ILineItem lineItem, AdListener adListener) {
        mListener = adListener;
    }

    protected AdListener getAdListener(){
        return mListener;
    }

    public abstract void loadAd();

    public abstract FeedType getFeedType();

    public abstract View getAdView(NativeAdLayout nativeAdLayout,
            InteractionArea area);

    public abstract void destroy();
}
