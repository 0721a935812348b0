/*
 * Passes a creative's tracking URL straight to RequestTracker.track(), which fires it.
 */
package com.we.sdk.core.internal.creative;

import android.content.Context;

import com.we.sdk.core.internal.tracker.RequestTracker;

/**
 * Fires a creative's tracking URL.
 */
public class TrackingRequest {

    public static void send(Context context, String url) {
        RequestTracker.track(url);
    }
}
