/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.StandInAdData;

/**
 * A loaded native ad. It reports its exposure and clicks to its NativeMediaAD's listener; a video
 * ad downloads on preLoadVideo() and plays in the MediaView it is bound to.
 */
public class NativeMediaADData extends StandInAdData {
    private final NativeMediaAD owner;
    private MediaView mediaView;
    private MediaListener mediaListener;
    private boolean playing;
    private boolean exposed;

    NativeMediaADData(NativeMediaAD owner, String posId, int index) {
        super(posId, index);
        this.owner = owner;
    }

    /**
     * Fixed values in this stub: every ad reads as a non-app ad scored 4 at price 0, where the GDT
     * SDK reports each ad's own.
     */
    public double getAPPPrice() {
        return 0;
    }

    public int getAPPScore() {
        return 4;
    }

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public void preLoadVideo() {
        if (getAdPatternType() == 2) {
            StandIn.MAIN.post(() -> owner.listener.onADVideoLoaded(this));
        }
    }

    public void bindView(MediaView view, boolean useDefaultController) {
        mediaView = view;
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    public void play() {
        if (mediaView != null && !playing) {
            playing = true;
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        }
    }

    public void stop() {
        if (playing) {
            playing = false;
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void onExposured(View view) {
        if (!exposed) {
            exposed = true;
            owner.listener.onADExposure(this);
        }
    }

    public void onClicked(View view) {
        owner.listener.onADClicked(this);
    }

    public void destroy() {
        stop();
        mediaView = null;
    }
}
