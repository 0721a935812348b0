package com.we.sdk.core.internal.ad;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.listener.InnerAdListener;

/**
 * One network ad of a line item, as the mediators drive it.
 */
public abstract class AdAdapter {

    public abstract void updateLineItem(ILineItem lineItem);

    /**
     * BaseSplashAd returns its own line item, which updateLineItem changes in place, so a held
     * reference stays current.
     */
    public abstract ILineItem getReadyLineItem();

    public abstract void setAdListener(InnerAdListener listener);

    /**
     * Starts a load when the status allows one; true when it started.
     */
    public abstract boolean innerLoadAd();

    public abstract boolean innerCanLoad();

    public abstract boolean innerIsReady();

    public abstract AdStatus getStatus();

    public abstract void innerDestroy();
}
