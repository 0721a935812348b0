/*
 * Bridges a rewarded video network adapter to the SDK's AdEventListener, with the subclass
 * supplying loadAd, show and destroy and reporting back through the RewardedVideoAdListener from
 * getListener. Load and show run on the main looper through a WeakHandler that also carries two
 * fallback timers: a load with no answer within 60 s is failed, and a shown ad that never reports
 * closing is closed after 90 s. Per-load flags let shown, click and close reach the inner listener
 * once each. A load callback that arrives with no request pending is tracked as an auto request.
 */
package com.we.sdk.core.internal.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.listener.AdEventListener;
import com.we.sdk.core.internal.listener.InnerAdListener;
import com.we.sdk.core.internal.tracker.RequestTracker;

import java.lang.ref.WeakReference;

public abstract class BaseRewardedVideoAd extends AdAdapter {

    protected final String TAG = getClass().getSimpleName();

    private LineItem mLineItem;

    private RewardedVideoAdListener mAdListener;

    private AdEventListener mInnerAdListener;

    private AdStatus mStatus;

    private Handler mUIHandler;

    /**
     * Fetched from getLifecycleListener on the first load and reused afterward; stays null while
     * the subclass returns null.
     */
    private LifecycleListener mLifecycleListener;

    /**
     * Milliseconds: 60,000 for the load timeout and 90,000 for the show fallback. Both are counted
     * from when the posted runnable starts, not from the innerLoadAd or innerShow call.
     */
    private static final int MAX_LOAD_TIME = 60 * 1000;
    private static final int MAX_SHOW_TIME = 90 * 1000;
    /**
     * Message codes for the WeakHandler; removeMessages uses them to cancel a pending timer.
     */
    private static final int MSG_SET_FAILED = 4097;
    private static final int MSG_SET_CLOSED = 4098;

    /**
     * Set by the first shown callback and cleared by close; while it is set, innerShow does
     * nothing.
     */
    private boolean mIsShown;
    /**
     * Reset on every successful load, so each load reports shown, click and close at most once.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    public BaseRewardedVideoAd(Context context, ILineItem lineItem) {
        mLineItem = (LineItem) lineItem;

        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(),
                mLineItem.getFreezeTime());
        mUIHandler = new WeakHandler(this);

        LogUtil.d(TAG, "lineItem is " + mLineItem);

        this.mAdListener = new RewardedVideoAdListener() {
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

            @Override
            public void onVideoStarted() {
                notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                notifyVideoCompleted();
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem reward) {
                notifyRewarded(reward);
            }

            @Override
            public void onRewardFailed() {
                notifyRewardFailed();
            }
        };
    }

    protected RewardedVideoAdListener getListener() {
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
        // Casts, so a listener that is not an AdEventListener throws ClassCastException here.
        mInnerAdListener = (AdEventListener) listener;
    }

    /**
     * No-op in the base; subclasses that take reward data override it.
     */
    public void setRewardData(RewardedVideoAd.RewardInData rewardInData) {}

    /**
     * Returning null, as the base does, means no lifecycle listener is registered on load.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public boolean innerLoadAd() {
        boolean result = false;
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first non-null result is cached, but it is registered again on every
                        // load.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().register(mLifecycleListener);
                        }
                        // The timeout is queued before loadAd so that a load callback fired
                        // synchronously inside loadAd can still cancel it. For example, if a load
                        // starts at t=0 and no callback comes by t=60 s, the handler fails the
                        // load with a TIMEOUT error.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error error) {
                        // A throw here also cancels an already queued timeout, because
                        // notifyAdLoadFailed removes it.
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
        // Defaults to true, so a throwing subclass check leaves readiness to the status alone.
        boolean isReady = true;
        try {
            isReady = isReady();
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
        if (getStatus().isLoaded() && isReady) {
            result = true;
        }
        return result;
    }

    protected boolean isReady() {
        return true;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    public void innerShow() {
        innerShow(null);
    }

    /**
     * Does nothing, and sends no callback, when the ad is not ready or is already on screen. The
     * activity may be null and is passed straight to show(activity); the no-argument innerShow
     * does exactly that.
     */
    public void innerShow(@Nullable final Activity activity) {
        if (innerIsReady() && !mIsShown) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 90 s fallback is armed before show so that a close callback from
                        // inside show still cancels it. A throw from show is only logged: no
                        // failure is reported, and the fallback still closes the ad after 90 s.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, MAX_SHOW_TIME);
                        show(activity);
                    } catch (Exception | Error error) {
                        error.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // Unregistered synchronously, while destroy itself is posted to the main looper.
        LifecycleManager.getInstance().unregister(mLifecycleListener);
        mUIHandler.post(new Runnable() {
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

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    protected abstract void loadAd();

    protected abstract void show();

    protected abstract void show(@Nullable Activity activity);

    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().setLoading();
    }

    private void notifyAdLoaded() {
        // Cancels the load timeout first so it cannot later fail an ad that did load.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        // A new load starts a fresh round of one-shot shown, click and close reports.
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        if (!getStatus().isLoading()) { // Loaded while no load was pending: an auto request
            LogUtil.d(TAG, "ad auto request loaded");
            // Request tracking fires here only for auto requests. The isLoading check above reads
            // the status before setLoaded changes it.
            RequestTracker.track(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", Params: " +
                    mLineItem.getParams());
            WeSdkTracker.getInstance().trackAdRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }
        getStatus().setLoaded();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    private void notifyAdShown() {
        if (!mHasTrackShown) {
            mHasTrackShown = true;

            LogUtil.d(TAG, "ad shown");
            // mIsShown is set only on the first shown report; repeats change nothing.
            mIsShown = true;
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    private void notifyAdClicked() {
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
        // Cancels the 90 s fallback whether or not this close was already reported. Either a real
        // close or the fallback reports, but not both.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            mIsShown = false;
            // Clearing mIsShown and marking the status closed lets innerShow and status checks see
            // that the ad has left the screen.
            getStatus().setClosed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // Cancels the load timeout so a real failure and the timeout never both report; when the
        // timeout itself calls this, the removal finds nothing.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(mLineItem.getNetwork()).innerAdUnitId(mLineItem.getAdUnitId())
                .innerAdUnitName(mLineItem.getAdName()).innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad load failed " + adError);
        getStatus().setFailed(adError);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), adError);
        }
    }

    /**
     * Video and reward events are forwarded on every call, with no one-shot guard.
     */
    private void notifyVideoStart() {
        LogUtil.d(TAG, "video start");
        if (mInnerAdListener != null) {
            mInnerAdListener.onVideoStarted(mLineItem.getMedId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "video completed");
        if (mInnerAdListener != null) {
            mInnerAdListener.onVideoCompleted(mLineItem.getMedId());
        }
    }

    private void notifyRewarded(RewardedVideoAd.RewardItem reward) {
        LogUtil.d(TAG, "rewarded");
        if (mInnerAdListener != null) {
            mInnerAdListener.onRewarded(mLineItem.getMedId(), reward);
        }
    }

    private void notifyRewardFailed() {
        LogUtil.d(TAG, "reward failed");
        if (mInnerAdListener != null) {
            mInnerAdListener.onRewardFailed(mLineItem.getMedId());
        }
    }

    /**
     * Static, with a WeakReference, so queued delayed messages lasting up to 90 s hold no strong
     * reference to the ad; if the ad has been collected, a message is ignored. It runs on the main
     * looper, so timer callbacks share the main thread with the posted load and show.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<BaseRewardedVideoAd> ref;

        WeakHandler(BaseRewardedVideoAd ad) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseRewardedVideoAd ad = ref.get();

            if (ad != null) {
                switch (msg.what) {
                    case MSG_SET_FAILED:
                        AdError error = AdError.TIMEOUT()
                                .appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME);
                        ad.notifyAdLoadFailed(error);
                        break;
                    case MSG_SET_CLOSED:
                        LogUtil.d(ad.TAG, "Set Closed After MaxShowTime: " + MAX_SHOW_TIME);
                        // Forces the close path as if the network had reported it, clearing
                        // mIsShown so the ad is no longer treated as on screen.
                        ad.notifyAdClosed();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
