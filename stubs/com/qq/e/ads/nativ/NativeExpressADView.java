/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.StandInAdData;
import standin.StandInAdView;

/**
 * A template ad that draws itself: render() readies it, and it reports its exposure, clicks and
 * close; a video one starts playing when it is first shown.
 */
public class NativeExpressADView extends StandInAdView {
    private final StandInAdData data;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener, String posId, int index) {
        super(context, "", "Close");
        this.listener = listener;
        data = new StandInAdData(posId, index);
        setText(data.getTitle());
        setOnShown(() -> {
            listener.onADExposure(this);
            if (mediaListener != null) {
                mediaListener.onVideoStart(this);
            }
        });
        setOnClick(() -> listener.onADClicked(this));
        setOnClose(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            listener.onADClosed(this);
        });
    }

    public StandInAdData getBoundData() {
        return data;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mediaListener = listener;
    }

    public void render() {
        StandIn.MAIN.post(() -> listener.onRenderSuccess(this));
    }

    public void destroy() {
        mediaListener = null;
    }
}
