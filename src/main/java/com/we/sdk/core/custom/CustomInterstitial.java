package com.we.sdk.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.FullScreenAdBase;

/**
 * Base for custom interstitial adapters; subclasses implement loading, showing and teardown.
 */
public abstract class CustomInterstitial extends FullScreenAdBase {


     /**
     * Constructor. The {@link CustomInterstitial} has to be instantiated with a {@link Context} and an {@link ILineItem}.
     *
     * @param context The {@link Context} to be used.
     * @param lineItem The {@link ILineItem} containing related settings to the ad to display.
     */
    protected CustomInterstitial(final Context context,
                                 final ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * No lifecycle callbacks are forwarded, so subclasses needing activity events must override
     * this.
     */
    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected abstract void show();

    /**
     * The activity argument is ignored and the no-arg show() is called, so subclasses cannot see
     * which activity was passed.
     */
    @Override
    protected void show(@Nullable final Activity activity) {
        this.show();
    }

    protected final AdListener getAdListener() {
        return super.getListener();
    }

    @Override
    protected abstract void loadAd();

    @Override
    protected abstract void destroy();

}
