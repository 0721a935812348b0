/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.StandInInterstitial;
import com.qq.e.comm.util.AdError;

public class InterstitialAD extends StandInInterstitial {
    private InterstitialADListener listener;

    /**
     * appId is ignored here, unlike the GDT SDK, which uses it to identify the app.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        super(activity, posId);
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    @Override
    protected void failed(AdError error) {
        listener.onNoAD(error);
    }

    @Override
    protected void received() {
        listener.onADReceive();
    }

    @Override
    protected void opened() {
        listener.onADOpened();
    }

    @Override
    protected void exposed() {
        listener.onADExposure();
    }

    @Override
    protected void clicked() {
        listener.onADClicked();
    }

    @Override
    protected void closed() {
        listener.onADClosed();
    }
}
