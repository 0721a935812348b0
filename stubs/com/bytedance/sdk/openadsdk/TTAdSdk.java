/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.StandInAdNative;

public class TTAdSdk {
    /**
     * Empty here; the Toutiao SDK initializes itself.
     */
    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new StandInAdNative(context);
            }
        };
    }
}
