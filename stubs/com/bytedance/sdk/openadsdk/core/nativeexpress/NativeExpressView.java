/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;

import standin.StandInAdView;

/**
 * The view a rendered express ad draws itself in.
 */
public class NativeExpressView extends StandInAdView {

    public NativeExpressView(Context context, String text) {
        super(context, text, null);
    }
}
