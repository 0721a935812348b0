/*
 * Abstract base for custom rewarded video adapters on BaseRewardedVideoAd: subclasses implement
 * loading, showing and destroying. Readiness is always true and no lifecycle listener is supplied.
 */
package com.we.sdk.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.BaseRewardedVideoAd;

public abstract class CustomRewardedVideo extends BaseRewardedVideoAd {


    protected CustomRewardedVideo(final Context context,
                                  final ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected abstract void show();

    /**
     * Ignores the activity, which may be null, and calls the no-argument show, so subclasses never
     * handle an activity.
     */
    @Override
    protected void show(@Nullable final Activity activity) {
        this.show();
    }

    /**
     * Final accessor typed as RewardedVideoAdListener, so subclasses can use the rewarded listener
     * without casting.
     */
    protected final RewardedVideoAdListener getAdListener() {
        return super.getListener();
    }

    @Override
    protected abstract void loadAd();

    @Override
    protected abstract void destroy();

}
