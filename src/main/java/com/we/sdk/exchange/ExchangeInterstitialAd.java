/*
 * Picks one of two interstitial implementations, creates it on the first request() and forwards
 * load, show, readiness and destroy to it. Which one request() uses depends on useFallbackAd.
 * show() goes to the HTML ad whenever it exists, and otherwise to the default one.
 */
package com.we.sdk.exchange;

import android.content.Context;

import com.we.sdk.exchange.inner.interstitial.fallback.DefaultInterstitialAd;
import com.we.sdk.exchange.inner.interstitial.html.HtmlInterstitialAd;

public class ExchangeInterstitialAd {

    private Context context;
    private final String logTag = "InterstitialAd";

    private ExchangeAdListener listener;
    private float bidFloor;

    private HtmlInterstitialAd htmlAd;
    private DefaultInterstitialAd defaultAd;

    private boolean useFallbackAd;

    public ExchangeInterstitialAd(Context context) {
        this.context = context.getApplicationContext();
        bidFloor = 0.05f;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    /**
     * True when either inner ad reports ready.
     */
    public boolean isReady() {
        return (htmlAd != null && htmlAd.isReady())
                || (defaultAd != null && defaultAd.isReady());
    }

    /**
     * The bid floor and listener are copied into the inner ad only when it is created. A
     * setBidFloor or setListener call after the first request() therefore does not reach it.
     */
    public void request() {
        if (!useFallbackAd) {
            if (htmlAd == null) {
                htmlAd = new HtmlInterstitialAd(context);
                htmlAd.setBidFloor(bidFloor);
                htmlAd.setListener(listener);
            }
            htmlAd.load();
        } else {
            if (defaultAd == null) {
                defaultAd = new DefaultInterstitialAd(context);
                defaultAd.setBidFloor(bidFloor);
                defaultAd.setListener(listener);
            }
            defaultAd.load();
        }
    }

    public void show() {
        if (htmlAd != null) {
            htmlAd.show();
        } else if (defaultAd != null) {
            defaultAd.show();
        }
    }

    /**
     * Destroys each inner ad that was created. No flag blocks later request() calls.
     */
    public void destroy() {
        if (htmlAd != null) {
            htmlAd.destroy();
        }
        if (defaultAd != null) {
            defaultAd.destroy();
        }
    }

}
