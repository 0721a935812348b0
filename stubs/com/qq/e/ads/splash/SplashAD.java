/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.StandIn;
import standin.StandInAdView;
import com.qq.e.comm.util.AdError;

/**
 * A splash of the stand-in: made, it loads one ad of its pos id into the container and shows it
 * for 5 seconds, ticking each second, or until its skip button is pressed.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000;

    private final ViewGroup container;
    private final SplashADListener listener;
    private StandInAdView view;
    private long remaining = SHOW_MILLIS;
    private boolean dismissed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining -= 1000;
            listener.onADTick(remaining);
            if (remaining > 0) {
                StandIn.MAIN.postDelayed(this, 1000);
            } else {
                dismiss();
            }
        }
    };

    public SplashAD(Activity activity, ViewGroup container, String appId, final String posId, SplashADListener listener) {
        this.container = container;
        this.listener = listener;
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            view = new StandInAdView(activity, "GDT splash " + posId, "Skip");
            view.setOnShown(listener::onADExposure);
            view.setOnClick(listener::onADClicked);
            view.setOnClose(this::dismiss);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            StandIn.MAIN.postDelayed(tick, 1000);
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            StandIn.MAIN.removeCallbacks(tick);
            container.removeView(view);
            listener.onADDismissed();
        }
    }
}
