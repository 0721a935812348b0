/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public interface BannerADListener {
    void onNoAD(AdError error);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
