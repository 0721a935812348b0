/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.comm;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.util.AdError;

import standin.StandInAdView;

/**
 * An interstitial of the stand-in: a load readies one ad of its pos id, and show() puts it full
 * screen until its close button is pressed.
 */
public abstract class StandInInterstitial {
    private final Activity activity;
    private final String posId;
    private boolean loaded;
    private Dialog dialog;

    protected StandInInterstitial(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    protected abstract void failed(AdError error);

    protected abstract void received();

    protected abstract void opened();

    protected abstract void exposed();

    protected abstract void clicked();

    protected abstract void closed();

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                failed(error);
            } else {
                loaded = true;
                received();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAdView view = new StandInAdView(activity, "GDT interstitial " + posId, "Close");
        view.setOnClick(this::clicked);
        dialog = StandInAdView.showFullScreen(activity, view, () -> {
            opened();
            exposed();
        }, this::closed);
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
