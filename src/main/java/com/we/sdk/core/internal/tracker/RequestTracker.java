package com.we.sdk.core.internal.tracker;

import android.text.TextUtils;

import com.we.sdk.core.common.http.track.file.TrackFileManager;
import com.we.sdk.core.http.HttpResponse;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.internal.utils.ApiClient;

/**
 * Sends a line item's tracking URL; one that fails is kept for the resend at the next start.
 */
public class RequestTracker {

    public static void track(final String url) {
        // Null or empty urls are dropped and never kept for resend.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiClient.sendRequest(url, new ResponseCallback<Void>() {
            @Override
            public <R extends HttpResponse<Void>> void onResponse(R response) {
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // A success needs no action; only a failure keeps the url, with TrackFileManager,
                // for a later resend.
                TrackFileManager.saveTrack(url);
            }
        });
    }
}
