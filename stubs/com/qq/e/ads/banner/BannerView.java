/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.banner;

import android.app.Activity;

import com.qq.e.comm.StandInBanner;
import com.qq.e.comm.util.AdError;

public class BannerView extends StandInBanner {
    private BannerADListener listener;

    /**
     * Ignores appId and size in this stub; the SDK uses both.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity, posId);
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    @Override
    protected void failed(AdError error) {
        listener.onNoAD(error);
    }

    @Override
    protected void received() {
        listener.onADReceiv();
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
