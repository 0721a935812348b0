/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
