/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.comm.StandInBanner;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends StandInBanner {
    private final UnifiedBannerADListener listener;

    /**
     * appId is ignored here; the SDK requires it.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity, posId);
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
