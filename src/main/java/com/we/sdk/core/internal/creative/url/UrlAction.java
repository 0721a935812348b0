package com.we.sdk.core.internal.creative.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The ways UrlHandler can open a clicked URL, each for the URLs it knows.
 */
public enum UrlAction {
    /**
     * UrlHandler tries actions in this declaration order, since an EnumSet iterates by ordinal.
     */
    OPEN_APP_MARKET {
        @Override
        boolean canHandle(Uri uri) {
            return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
        }
    },
    OPEN_IN_BROWSER {
        @Override
        boolean canHandle(Uri uri) {
            return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        }
    },
    /**
     * Matches any URI with a scheme, market and web ones too, so it must stay after them.
     */
    FOLLOW_DEEP_LINK {
        @Override
        boolean canHandle(Uri uri) {
            return uri.getScheme() != null;
        }
    },
    /**
     * Handles nothing; it is the Builder's default set and the failure reported when no action was
     * tried.
     */
    NOOP {
        @Override
        boolean canHandle(Uri uri) {
            return false;
        }
    };

    abstract boolean canHandle(Uri uri);

    /**
     * Opens the URI in the app the system picks; throws ActivityNotFoundException when none can.
     */
    void handle(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that isn't an Activity needs NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
