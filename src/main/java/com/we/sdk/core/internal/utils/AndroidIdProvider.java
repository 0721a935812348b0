/*
 * Reads the device's ANDROID_ID setting through one of two providers. create stores the context in
 * a static field that both subclasses read, so it must run before getAndroidId, and it picks the
 * provider by SDK level.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class AndroidIdProvider {

    protected static Context appContext;

    public abstract String getAndroidId();

    /**
     * Overwrites appContext on every call, so every provider instance reads the most recently
     * passed context.
     */
    static AndroidIdProvider create(Context context) {
        appContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
            return new SystemAndroidIdProvider();
        }
        return new SecureAndroidIdProvider();
    }

    private static class SecureAndroidIdProvider extends AndroidIdProvider {

        @Override
        public String getAndroidId() {
            return Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

    }

    private static class SystemAndroidIdProvider extends AndroidIdProvider {

        @Override
        public String getAndroidId() {
            return Settings.System.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

    }
}
