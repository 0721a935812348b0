/*
 * Wraps InteractionChecker: track() registers a container for impression callbacks and
 * registerClicks() registers its click views, each passing its arguments unchanged to the
 * inherited registration method.
 */
package com.we.sdk.exchange.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.ad.nativeinteraction.InteractionChecker;
import com.we.sdk.exchange.ImpressionListener;

import java.util.List;

/**
 * The nativeinteraction InteractionChecker under the exchange's names.
 */
public class ImpressionTracker extends InteractionChecker {

    public ImpressionTracker(Context context) {
        super(context);
    }

    public void track(ViewGroup container, ImpressionListener listener) {
        registerForImpression(container, listener);
    }

    public void registerClicks(View container, List<View> clickViews, View.OnClickListener listener) {
        registerForClick(container, clickViews, listener);
    }
}
