/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.StandIn;
import standin.StandInAdView;
import com.qq.e.comm.util.AdError;

/**
 * A rewarded video of the stand-in: loaded, it stays valid for 30 minutes; shown (in an Activity
 * context), its video plays for 5 seconds and then earns the reward.
 */
public class RewardVideoAD {
    private static final long VIDEO_MILLIS = 5000;
    private static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;
    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            listener.onVideoComplete();
            listener.onReward();
        }
    };

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        shown = true;
        StandInAdView view = new StandInAdView(context, "GDT rewarded video " + posId, "Close");
        view.setOnClick(listener::onADClick);
        StandInAdView.showFullScreen(context, view, () -> {
            listener.onADShow();
            listener.onADExpose();
            StandIn.MAIN.postDelayed(videoEnd, VIDEO_MILLIS);
        }, () -> {
            StandIn.MAIN.removeCallbacks(videoEnd);
            listener.onADClose();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * In SystemClock.elapsedRealtime() time.
     */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
