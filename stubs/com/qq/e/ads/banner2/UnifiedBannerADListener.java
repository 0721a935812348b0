/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
