/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import standin.StandInAdView;

/**
 * A splash that shows for 5 seconds from when it is first seen, or until its skip button is
 * pressed, and then takes itself off its parent.
 */
class StandInSplashAd implements TTSplashAd {
    private static final long SHOW_MILLIS = 5000;

    private final StandInAdView view;
    private AdInteractionListener listener;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            end();
            listener.onAdTimeOver();
        }
    };

    StandInSplashAd(Context context, AdSlot slot) {
        view = new StandInAdView(context, "Toutiao splash " + slot.codeId, "Skip");
        view.setOnShown(() -> {
            listener.onAdShow(view, 1);
            StandInAdNative.MAIN.postDelayed(timeOver, SHOW_MILLIS);
        });
        view.setOnClick(() -> listener.onAdClicked(view, 1));
        view.setOnClose(() -> {
            end();
            listener.onAdSkip();
        });
    }

    private void end() {
        StandInAdNative.MAIN.removeCallbacks(timeOver);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
