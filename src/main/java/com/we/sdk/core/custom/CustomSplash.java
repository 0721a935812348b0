package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.BaseSplashAd;

/**
 * Base for custom splash adapters: subclasses load into the container they are given and report
 * through getAdListener().
 */
public abstract class CustomSplash extends BaseSplashAd {

    protected CustomSplash(final Context context, final ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Final, so callbacks always go through this listener, which cancels the load timeout, updates
     * status and reports show, click and close once per load.
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    @Override
    protected abstract void loadAd();

    @Override
    protected abstract View getAdView();

    @Override
    protected abstract void destroy();
}
