/*
 * Runs the load and show cycle for one network's full-screen ad. Loading works as in the feed
 * adapter, with a 60-second watchdog. innerShow posts show(activity) only when the ad is ready and
 * not already showing, and arms a 90-second watchdog that treats the ad as closed if no close
 * arrives. Per-load flags let each shown, click and close callback through once. A close marks the
 * status consumed and allows showing again. Loads not started manually are also reported to the
 * request trackers.
 */
package com.we.sdk.core.internal.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.listener.InnerAdListener;
import com.we.sdk.core.internal.tracker.RequestTracker;

import java.lang.ref.WeakReference;

public abstract class FullScreenAdBase extends AdAdapter {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Load watchdog code, 4097; the numbering differs from FeedAdBase, and the codes only meet
     * this class's own handler.
     */
    private static final int MSG_SET_FAILED = 4097;
    /**
     * Here MSG_SET_FAILED is the load timeout and MSG_SET_CLOSED is the show timeout.
     */
    private static final int MSG_SET_CLOSED = 4098;

    private LineItem mLineItem;
    private AdStatus mStatus;
    private InnerAdListener mInnerAdListener;
    private LifecycleListener mLifecycleListener;
    /**
     * Set by the first shown callback and cleared by the first close; while set, innerShow does
     * nothing.
     */
    private boolean mIsShown;
    private Handler mUIHandler;

    /**
     * Reset on every successful load, so each load forwards at most one shown, one click and one
     * close.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    private AdListener mAdListener;

    /**
     * Watchdog delays in milliseconds: 60000 for load and 90000 for show.
     */
    private static final int MAX_LOAD_TIME = 1000 * 60;
    private static final int MAX_SHOW_TIME = 1000 * 90;

    /**
     * The context argument is not stored. The cast needs a LineItem, and AdStatus takes its
     * timings from it here.
     */
    public FullScreenAdBase(Context context, ILineItem lineItem) {
        mLineItem = (LineItem) lineItem;
        mStatus = new AdStatus(mLineItem.getRequestTimeout(),
                mLineItem.getCacheTimeout(), mLineItem.getFreezeTime());
        mUIHandler = new MessageHandler(this);
        LogUtil.d(TAG, "lineItem is " + mLineItem);

        mAdListener = new AdListener() {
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
            public void onAdFailedToLoad(final AdError adError) {
                notifyAdLoadFailed(adError);
            }
        };
    }

    protected AdListener getListener() {
        return mAdListener;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        if (!mLineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            mLineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    @Override
    public void setAdListener(InnerAdListener listener) {
        mInnerAdListener = listener;
    }

    @Override
    public boolean innerLoadAd() {
        boolean success = false;
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().register(mLifecycleListener);
                        }
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(String.valueOf(e)));
                    }
                }
            });
            success = true;
        }
        return success;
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
        boolean actualReady = true;
        try {
            actualReady = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return getStatus().isReady() && actualReady;
    }

    protected boolean isReady() {
        return true;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    protected abstract void loadAd();

    protected abstract void destroy();

    protected abstract void show();

    protected abstract void show(@Nullable Activity activity);

    /**
     * Passes null, so the show(Activity) of a subclass must accept a null activity.
     */
    public void innerShow() {
        innerShow(null);
    }

    public void innerShow(@Nullable final Activity activity) {
        // Ignored unless the ad is ready and not currently shown.
        if (innerIsReady() && !mIsShown) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Armed before show so a synchronous close cancels it. If show throws, the
                        // exception is only printed and the watchdog stays armed; after 90000 ms
                        // it closes the ad and marks it consumed.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, MAX_SHOW_TIME);
                        show(activity);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isShown() {
        return mIsShown;
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        LifecycleManager.getInstance().unregister(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().setLoading();
    }

    private void notifyAdLoaded() {
        // Both watchdogs are cleared, and the once-per-load flags are reset, before the new load
        // is reported.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        AdStatus adStatus = getStatus();
        // Only automatic loads hit the request track URL and trackAdRequest; manual loads only
        // log.
        if (!adStatus.isManualLoad()) {
            LogUtil.d(TAG, "ad auto request loaded");
            RequestTracker.track(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", Params: " + mLineItem.getParams());
            WeSdkTracker.getInstance().trackAdRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }

        adStatus.setLoaded();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    private void notifyAdShown() {
        // The first shown per load sets mIsShown and notifies; repeats only log.
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            mIsShown = true;
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    private void notifyAdClicked() {
        // The first click per load is forwarded; repeats only log.
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClicked(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }
    }

    private void notifyAdClosed() {
        // The show watchdog is removed on every close, repeats included. Only the first close per
        // load marks the status consumed, clears mIsShown and notifies.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            getStatus().setConsumed();
            mIsShown = false;
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // Only the load watchdog is cancelled; a pending show watchdog is left alone. The error is
        // tagged with the line item's network, ad unit and params before it is stored and
        // forwarded.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(mLineItem.getNetwork()).innerAdUnitId(mLineItem.getAdUnitId()).innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad failed, error is " + adError);
        getStatus().setFailed(adError);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), adError);
        }
    }

    /**
     * Runs on the main looper and holds the adapter weakly, dropping messages once it has been
     * collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<FullScreenAdBase> owner;

        MessageHandler(FullScreenAdBase adBase) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(adBase);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FullScreenAdBase adBase = owner.get();
            if (adBase != null) {
                switch (msg.what) {
                    case MSG_SET_FAILED:
                        AdError error = AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME);
                        adBase.notifyAdLoadFailed(error);
                        break;
                    // Show timeout: after 90000 ms without a close, the ad is closed through the
                    // normal close path.
                    case MSG_SET_CLOSED:
                        LogUtil.d(adBase.TAG, "Set Closed After MaxShowTime: " + MAX_SHOW_TIME);
                        adBase.notifyAdClosed();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
