/*
 * Abstract interstitial base that stores only the listener passed at construction. Context and
 * line item are accepted but not kept, readiness defaults to true, and subclasses implement
 * loading, showing with a context and destroying.
 */
package com.we.sdk.core.custom.base;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

public abstract class BaseInterstitial {

    // members

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Assigned once in the constructor and returned unchanged by getAdListener; it holds whatever
     * the caller passed, including null.
     */
    private AdListener listener;

    // constructor

    protected BaseInterstitial(final Context context,
                               final ILineItem lineItem,
                               final AdListener listener) {
        this.listener = listener;
    }

    // methods

    protected AdListener getAdListener() {
        return this.listener;
    }

    public boolean isReady() {
        return true;
    }

    public abstract void loadAd();

    public abstract void show(Context context);

    public abstract void destroy();

}
