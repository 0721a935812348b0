package com.we.sdk.core.internal.utils;

import android.content.Context;

class AppUtil {

    /**
     * The host app's versionName, or "" when it has none.
     */
    static String getAppVersion(Context context) {
        // Any failure, such as a missing package, also gives "", so callers never see null.
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
