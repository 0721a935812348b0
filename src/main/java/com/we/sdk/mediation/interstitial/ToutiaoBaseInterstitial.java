/*
 * Shared base for the Toutiao interstitial variants. It keeps the AdListener they report through
 * and declares load, show-with-context and destroy for ToutiaoInterstitial to forward to.
 */
package com.we.sdk.mediation.interstitial;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

/**
 * 基类
 */
public abstract class ToutiaoBaseInterstitial {
    protected final String TAG = getClass().getSimpleName();
    private AdListener mListener;

    protected ToutiaoBaseInterstitial(Context context, ILineItem lineItem, AdListener adListener) {
        mListener = adListener;
    }

    protected AdListener getAdListener() {
        return mListener;
    }

    /**
     * Reports ready unconditionally, since neither Toutiao variant overrides it.
     */
    public boolean isReady() {
        return true;
    }

    public abstract void loadAd();
    public abstract void show(Context context);
    public abstract void destroy();
}
