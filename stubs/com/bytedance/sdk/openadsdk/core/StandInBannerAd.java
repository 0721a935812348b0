/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTBannerAd;

import standin.StandInAdView;

/**
 * A banner carousel: once shown, it turns to its next ad every slide interval while it stays
 * attached, and reports each show.
 */
class StandInBannerAd implements TTBannerAd {
    private final StandInAdView view;
    private final String codeId;
    private AdInteractionListener listener;
    private int slideMillis;
    private int shows;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (view.isAttachedToWindow()) {
                show();
            }
        }
    };

    StandInBannerAd(Context context, AdSlot slot) {
        codeId = slot.codeId;
        view = new StandInAdView(context, "", null);
        view.setOnShown(this::show);
        view.setOnClick(() -> listener.onAdClicked(view, 1));
    }

    private void show() {
        view.setText("Toutiao banner " + codeId + " #" + (++shows));
        if (listener != null) {
            listener.onAdShow(view, 1);
        }
        if (slideMillis > 0) {
            StandInAdNative.MAIN.postDelayed(slide, slideMillis);
        }
    }

    @Override
    public View getBannerView() {
        return view;
    }

    @Override
    public void setSlideIntervalTime(int millis) {
        slideMillis = millis;
    }

    @Override
    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
