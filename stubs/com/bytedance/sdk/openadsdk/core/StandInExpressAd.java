/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;

/**
 * An express ad: render() draws it into a NativeExpressView, which reports its show and clicks.
 */
class StandInExpressAd implements TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final int index;
    private ExpressAdInteractionListener listener;

    StandInExpressAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void render() {
        // Always renders in this stub; the SDK can report onRenderFail.
        StandInAdNative.MAIN.post(() -> {
            final NativeExpressView view = new NativeExpressView(context,
                    "Toutiao express ad " + (index + 1) + " of " + slot.codeId);
            view.setOnShown(() -> listener.onAdShow(view, 1));
            view.setOnClick(() -> listener.onAdClicked(view, 1));
            listener.onRenderSuccess(view, slot.width, slot.height);
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
