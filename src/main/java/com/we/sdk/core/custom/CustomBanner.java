/*
 * Abstract base for custom banner adapters built on BaseAdController: subclasses supply loading,
 * destroying and the banner view, while readiness is always reported true and getHtml always
 * returns null.
 */
package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.BaseAdController;

public abstract class CustomBanner extends BaseAdController {


    protected CustomBanner(final Context context,
                           final ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    public abstract View getAdView();

    @Override
    @Deprecated
    public String getHtml() {
        return null;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Final, so subclasses report ad events through the controller's own listener and cannot
     * replace this accessor.
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    @Override
    protected abstract void loadAd();

    @Override
    protected abstract void destroy();

}
