/*
 * Builder collects the supported actions and the listener. handleUrl() walks those actions in
 * EnumSet order, which is declaration order: market, browser, deep link, NOOP. It tries each
 * action whose canHandle() matches and stops at the first one that opens. A handler built without
 * withSupportedUrlActions() has only NOOP, which matches nothing, so it always reports failure.
 */
package com.we.sdk.core.internal.creative.url;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.EnumSet;

/**
 * Opens a clicked URL with the first supported UrlAction that can, and tells the ResultListener
 * which one did, or which one failed last.
 */
public class UrlHandler {

    public static final EnumSet<UrlAction> DEFAULT_URL_ACTIONS = EnumSet.of(UrlAction.OPEN_APP_MARKET,
            UrlAction.OPEN_IN_BROWSER, UrlAction.FOLLOW_DEEP_LINK);

    public interface ResultListener {

        void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction);

        void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction);
    }

    public static class Builder {
        private EnumSet<UrlAction> actions = EnumSet.of(UrlAction.NOOP);
        private ResultListener listener;

        public Builder withSupportedUrlActions(EnumSet<UrlAction> actions) {
            this.actions = actions;
            return this;
        }

        public Builder withResultListener(ResultListener listener) {
            this.listener = listener;
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions, listener);
        }
    }

    private final EnumSet<UrlAction> actions;
    private final ResultListener listener;

    private UrlHandler(EnumSet<UrlAction> actions, ResultListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    public void handleUrl(Context context, String url) {
        // This stays NOOP when the URL is empty or no action matched, and the failure callback
        // then names NOOP.
        UrlAction lastFailed = UrlAction.NOOP;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            for (UrlAction action : actions) {
                if (action.canHandle(uri)) {
                    try {
                        action.handle(context, uri);
                        if (listener != null) {
                            listener.urlHandlingSucceeded(url, action);
                        }
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Only ActivityNotFoundException moves on to the next matching action; any
                        // other exception reaches the caller.
                        lastFailed = action;
                    }
                }
            }
        }
        if (listener != null) {
            // A null URL is reported as "" so the listener's @NonNull contract still holds.
            listener.urlHandlingFailed(url == null ? "" : url, lastFailed);
        }
    }
}
