/*
 * Holds the AdListener shared by the GDT interstitial variants and declares the load, show and
 * destroy operations that GDTInterstitial forwards to whichever variant it built.
 */
package com.we.sdk.mediation.interstitial;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

/**
 * 基类
 */
public abstract class GDTBaseInterstitial {
    protected final String TAG = getClass().getSimpleName();
    private AdListener mListener;

    /**
     * The context and lineItem are not stored here; subclasses keep what they need.
     */
    protected GDTBaseInterstitial(Context context, ILineItem lineItem, AdListener adListener) {
        mListener = adListener;
    }

    protected AdListener getAdListener() {
        return mListener;
    }

    public abstract void loadAd();
    public abstract void show();
    public abstract void destroy();
}
