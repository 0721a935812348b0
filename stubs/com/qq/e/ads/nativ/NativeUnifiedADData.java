/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.StandIn;
import com.qq.e.comm.StandInAdData;

import java.util.List;

import standin.StandInAdView;

/**
 * A loaded native ad. Bound to the app's views, it reports its exposure when its container is
 * first shown and a click on any of the clickable views; a video one bound with auto play starts
 * at once.
 */
public class NativeUnifiedADData extends StandInAdData {
    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId, int index) {
        super(posId, index);
    }

    /**
     * Fixed values here: every ad is a non-app ad scored 4, price 0, progress 0; the GDT SDK
     * reports each ad's own.
     */
    public double getAppPrice() {
        return 0;
    }

    public int getAppScore() {
        return 4;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                             List<View> clickableViews) {
        StandInAdView.watchFirstShow(container, () -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            });
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindMediaView(MediaView view, VideoOption option, final NativeADMediaListener listener) {
        StandIn.MAIN.post(() -> {
            listener.onVideoInit();
            listener.onVideoLoaded(15);
            if (option != null && option.autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
                listener.onVideoStart();
            }
        });
    }

    public void destroy() {
        eventListener = null;
    }
}
