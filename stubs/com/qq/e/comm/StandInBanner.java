/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.comm;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.e.comm.util.AdError;

import standin.StandInAdView;

/**
 * A banner of the stand-in: each load fills it with a new ad of its pos id, and once shown it loads
 * the next one every refresh seconds while it stays attached. Its close button removes it.
 */
public abstract class StandInBanner extends StandInAdView {
    private final String posId;
    private int refreshSeconds;
    private int loads;
    private boolean destroyed;
    private final Runnable refresh = () -> {
        if (!destroyed && isAttachedToWindow()) {
            loadAD();
        }
    };

    protected StandInBanner(Context context, String posId) {
        super(context, "", "Close");
        this.posId = posId;
        setOnShown(this::exposed);
        setOnClick(this::clicked);
        setOnClose(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            closed();
        });
    }

    protected abstract void failed(AdError error);

    protected abstract void received();

    protected abstract void exposed();

    protected abstract void clicked();

    protected abstract void closed();

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                failed(error);
                return;
            }
            setText("GDT banner " + posId + " #" + (++loads));
            received();
            if (refreshSeconds > 0) {
                StandIn.MAIN.removeCallbacks(refresh);
                StandIn.MAIN.postDelayed(refresh, refreshSeconds * 1000L);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        StandIn.MAIN.removeCallbacks(refresh);
    }
}
