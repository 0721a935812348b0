package com.we.sdk.core.internal.mediator;

import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.config.model.AdUnit;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.util.List;

/**
 * How a loader loads the line items of its ad unit and picks the ads it offers.
 */
public abstract class AdLoaderStrategy<T extends AdAdapter> {

    public abstract boolean isLoading();

    /**
     * Replaces the ad unit whose line items loadAd() works through.
     */
    public abstract void updateAdUnit(AdUnit adUnit);

    public abstract void setAdListener(InnerAdListener listener);

    public abstract void loadAd();

    public abstract boolean hasReadyAd();

    /**
     * The adapter offered first; check hasReadyAd() before relying on it.
     */
    public abstract T getReadyAdapter();

    /**
     * The ready adapters, in the order they are offered.
     */
    public abstract List<T> getAdList();

    public abstract void destroy();
}
