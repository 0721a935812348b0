/*
 * Runs a splash network adapter on the main looper, with the subclass supplying loadAd, getAdView
 * and destroy and reporting events through the AdListener from getListener. The private notify
 * methods update the shared AdStatus and forward each event, with the line item's mediation id, to
 * the InnerAdListener. A delayed WeakHandler message fails a load that gets no answer in time; any
 * load result cancels it, and so does destroy. The container, bottom area and size are only stored
 * here for the subclass to read.
 */
package com.we.sdk.core.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.lang.ref.WeakReference;

/**
 * Base for splash adapters, which draw into a container. It adds a 10 s load timeout and one-shot
 * reporting of shown, click and close for each load.
 */
public abstract class BaseSplashAd extends AdAdapter {

    protected final String TAG = getClass().getSimpleName();

    private LineItem lineItem;

    private AdListener listener;

    private InnerAdListener innerListener;

    private AdStatus status;

    private Handler handler;

    private ViewGroup container;

    private View bottomArea;

    /**
     * Zero until setSize is called; stored as given, with no checks.
     */
    private int width;
    private int height;

    /**
     * 10,000 ms, counted from when the posted load runnable starts.
     */
    private static final int MAX_LOAD_TIME = 10 * 1000;
    private static final int MSG_SET_FAILED = 4096;

    /**
     * Reset on every successful load, so each load reports shown, click and close at most once.
     */
    private boolean hasTrackShown;
    private boolean hasTrackClick;
    private boolean hasTrackClose;

    public BaseSplashAd(Context context, ILineItem lineItem) {
        this.lineItem = (LineItem) lineItem;

        status = new AdStatus(this.lineItem.getRequestTimeout(),
                this.lineItem.getCacheTimeout(),
                this.lineItem.getFreezeTime());
        // A main-looper handler that holds this ad weakly, so the pending timeout does not keep
        // the ad reachable.
        handler = new WeakHandler(this);

        LogUtil.d(TAG, "lineItem is " + this.lineItem);

        this.listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                notifyAdLoadFailed(adError);
            }
        };
    }

    protected AdListener getListener() {
        return listener;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        if (!this.lineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            this.lineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return lineItem;
    }

    @Override
    public void setAdListener(InnerAdListener listener) {
        innerListener = listener;
    }

    /**
     * May be null if setContainer was never called; the base class never reads it itself.
     */
    protected ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    protected View getBottomArea() {
        return bottomArea;
    }

    public void setBottomArea(View view) {
        bottomArea = view;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean innerLoadAd() {
        boolean result = false;
        // Returns true when the load was scheduled, not when it succeeded. The status turns to
        // loading before the post.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Queued before loadAd so that a synchronous load callback inside loadAd
                        // can cancel it. For example, with no callback within 10 s of the runnable
                        // starting, the handler reports a TIMEOUT failure.
                        handler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error error) {
                        error.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(String.valueOf(error)));
                    }
                }
            });
            result = true;
        }
        return result;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    private boolean canLoad() {
        return getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean result = false;
        boolean isReady = true;
        try {
            isReady = isReady();
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
        // isReady here is private and always true, so readiness depends only on the status being
        // loaded, and subclasses cannot add their own check.
        if (getStatus().isLoaded() && isReady) {
            result = true;
        }
        return result;
    }

    private boolean isReady() {
        return true;
    }

    @Override
    public AdStatus getStatus() {
        return status;
    }

    /**
     * Unlike load and destroy, a throw from getAdView is not caught here and reaches the caller.
     */
    public View innerGetAdView() {
        return getAdView();
    }

    public int getNetworkId() {
        return lineItem.getNetwork().getNetworkId();
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // Cancels the timeout at once, before the posted destroy runs, so a destroyed ad does not
        // later report a timeout failure.
        handler.removeMessages(MSG_SET_FAILED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                } catch (Exception | Error error) {
                    error.printStackTrace();
                }
            }
        });

    }

    protected abstract void loadAd();

    protected abstract View getAdView();

    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().setLoading();
    }

    private void notifyAdLoaded() {
        // Cancels the timeout so a late timer cannot fail an ad that loaded, then resets the
        // one-shot flags for this load.
        handler.removeMessages(MSG_SET_FAILED);
        hasTrackShown = false;
        hasTrackClick = false;
        hasTrackClose = false;
        LogUtil.d(TAG, "ad loaded");
        getStatus().setLoaded();
        if (innerListener != null) {
            innerListener.onAdLoaded(lineItem.getMedId());
        }
    }

    private void notifyAdShown() {
        if (!hasTrackShown) {
            hasTrackShown = true;

            LogUtil.d(TAG, "ad shown");
            if (innerListener != null) {
                innerListener.onAdShown(lineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    private void notifyAdClicked() {
        if (!hasTrackClick) {
            hasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            if (innerListener != null) {
                innerListener.onAdClicked(lineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }
    }

    private void notifyAdClosed() {
        // Unlike shown and click, the first close also marks the status closed.
        if (!hasTrackClose) {
            hasTrackClose = true;

            LogUtil.d(TAG, "ad closed");
            getStatus().setClosed();
            if (innerListener != null) {
                innerListener.onAdClosed(lineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // When the timeout itself triggers this, the removal is a no-op; for a real failure it
        // stops a second, timeout failure from following.
        handler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(lineItem.getNetwork()).innerAdUnitId(lineItem.getAdUnitId())
                .innerAdUnitName(lineItem.getAdName()).innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, error is " + adError);
        getStatus().setFailed(adError);
        if (innerListener != null) {
            innerListener.onAdFailedToLoad(lineItem.getMedId(), adError);
        }
    }

    /**
     * Static, with a weak reference: if the ad has been collected before the 10 s timer fires, the
     * message is ignored. Only MSG_SET_FAILED is handled.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<BaseSplashAd> ref;

        WeakHandler(BaseSplashAd ad) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseSplashAd ad = ref.get();

            if (ad != null) {
                switch (msg.what) {
                    case MSG_SET_FAILED:
                        AdError error = AdError.TIMEOUT()
                                .appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME);
                        ad.notifyAdLoadFailed(error);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
