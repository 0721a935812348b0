/*
 * Adapts the nativeinteraction checker to this package's three-callback ImpressionListener.
 * checkImpression wraps the listener so the parent's single callback with a first-impression flag
 * becomes onImpression or onVisible, and its hide becomes onHiden. checkClick passes its arguments
 * straight to registerForClick.
 */
package com.we.sdk.core.api.ad.interaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The nativeinteraction InteractionChecker, reporting through this package's ImpressionListener.
 */
public class InteractionChecker extends com.we.sdk.core.api.ad.nativeinteraction.InteractionChecker {

    public InteractionChecker(Context context) {
        super(context);
    }

    public void checkImpression(ViewGroup container, final ImpressionListener listener) {
        // A null listener is handed on as null instead of being wrapped, so the wrapper never
        // calls into a missing listener.
        registerForImpression(container, listener == null ? null
                : new com.we.sdk.core.api.ad.nativeinteraction.ImpressionListener() {
                    @Override
                    public void onImpression(boolean firstImpression) {
                        if (firstImpression) {
                            listener.onImpression();
                        } else {
                            listener.onVisible();
                        }
                    }

                    @Override
                    public void onHide() {
                        listener.onHiden();
                    }
                });
    }

    public void checkClick(View container, List<View> clickViews, View.OnClickListener listener) {
        registerForClick(container, clickViews, listener);
    }
}
