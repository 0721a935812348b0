/*
 * Turns one network's native feed ads into views and reports their load results. A load passes the
 * AdStatus check, is marked loading and then runs on the main looper, where the lifecycle listener
 * is registered, a 30-second watchdog is armed and the subclass loadAd is called. The network
 * answers through the shared AdListener, whose callbacks cancel the watchdog, update the status
 * and pass the mediation id to the InnerAdListener. For display, a NativeAdLayout is picked by the
 * item's FeedType, with a default as fallback, then inflated and filled by the subclass getView,
 * and the view is watched for an impression. Taking the feed list marks the status consumed.
 */
package com.we.sdk.core.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：原生信息流广告基类
 * <p>
 * Adapter base for native feed ads. Load, destroy and timeout work runs on the main looper
 * through uiHandler. Results from the network flow into AdStatus and the InnerAdListener
 * through the AdListener returned by getListener().
 */
public abstract class FeedAdBase<T> extends AdAdapter {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Message codes for uiHandler; MSG_SET_CONSUMED is 4097 and MSG_SET_FAILED, the load watchdog,
     * is 4098.
     */
    private static final int MSG_SET_CONSUMED = 4097;
    private static final int MSG_SET_FAILED = 4098;
    /**
     * Load watchdog delay in milliseconds: 1000 * 30 = 30000, so 30 seconds.
     */
    private static final int MAX_LOAD_TIME = 1000 * 30;
    private Context context;
    private InnerAdListener innerAdListener;
    private LifecycleListener lifecycleListener;
    /**
     * One LineItem instance is kept for the adapter's lifetime; updateLineItem copies into it
     * rather than replacing it.
     */
    private LineItem lineItem;
    private AdStatus status;
    /**
     * Cleared on each successful load; nothing in this class adds to it.
     */
    private final List<View> inflatedViews = new ArrayList<>();
    private TimeoutHandler uiHandler;
    /**
     * Reset to 0 on each successful load.
     */
    private int failCount;
    private Toast toast;
    private InteractionArea interactionArea;
    /**
     * Starts at 1 and is only read and written through getCount and setCount here.
     */
    private int count = 1;
    /**
     * Fallback for any FeedType whose own layout is unset or has no case in innerGetView.
     */
    private NativeAdLayout defaultAdLayout;
    private NativeAdLayout largeImageAdLayout;
    private NativeAdLayout smallImageAdLayout;
    private NativeAdLayout smallVerticalImageAdLayout;
    private NativeAdLayout groupImageAdLayout;
    private NativeAdLayout videoAdLayout;
    private AdListener listener;

    /**
     * The cast needs a LineItem; any other ILineItem implementation throws ClassCastException.
     * AdStatus takes its request, cache and freeze times from the line item at this point.
     */
    protected FeedAdBase(Context context, ILineItem lineItem) {
        this.context = context;
        this.lineItem = (LineItem) lineItem;
        this.status = new AdStatus(this.lineItem.getRequestTimeout(),
                this.lineItem.getCacheTimeout(), this.lineItem.getFreezeTime());
        this.uiHandler = new TimeoutHandler(this);
        LogUtil.d(TAG, "lineItem is " + this.lineItem);
        // Created once, so every load of this adapter reports through the same listener object.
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

    /**
     * Subclasses hand this to the network SDK; each callback goes to the matching private notify
     * method.
     */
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
        innerAdListener = listener;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置默认广告布局，在没有对应广告类型的布局时使用
     */
    public void setDefaultAdLayout(NativeAdLayout adLayout) {
        this.defaultAdLayout = adLayout;
    }

    /**
     * 设置大图广告布局
     */
    public void setLargeImageAdLayout(NativeAdLayout adLayout) {
        this.largeImageAdLayout = adLayout;
    }

    /**
     * 设置小图广告布局
     */
    public void setSmallImageAdLayout(NativeAdLayout adLayout) {
        this.smallImageAdLayout = adLayout;
    }

    /**
     * 设置小图垂直广告布局
     */
    public void setSmallVerticalImageAdLayout(NativeAdLayout adLayout) {
        this.smallVerticalImageAdLayout = adLayout;
    }

    /**
     * 设置组图广告布局
     */
    public void setGroupImageAdLayout(NativeAdLayout adLayout) {
        this.groupImageAdLayout = adLayout;
    }

    /**
     * 设置视频广告布局
     */
    public void setVideoAdLayout(NativeAdLayout adLayout) {
        this.videoAdLayout = adLayout;
    }

    /**
     * 获取原生广告交互区域，在没有设置的情况下，默认为 {@link InteractionArea#ALL}
     *
     * @return 广告交互区域
     */
    protected InteractionArea getInteractionArea() {
        return interactionArea != null ? interactionArea : InteractionArea.ALL;
    }

    /**
     * 设置原生广告交互区域
     */
    public void setInteractionArea(InteractionArea interactionArea) {
        this.interactionArea = interactionArea;
    }

    /**
     * Inflates the caller's layout directly, without copy(), unlike the other overload. A null
     * item or a null layout returns null with nothing inflated or tracked.
     */
    public View innerGetView(T item, NativeAdLayout nativeAdLayout) {
        View adView = null;
        if (item != null && nativeAdLayout != null) {
            FeedType feedType = getFeedType(item);
            nativeAdLayout.inflate(context);
            adView = getView(item, feedType, nativeAdLayout);
            trackImpression(adView);
        }
        return adView;
    }

    /**
     * Returns null for a null item or when neither the type's layout nor defaultAdLayout is set.
     */
    public View innerGetView(T item) {
        View adView = null;
        if (item != null) {
            FeedType feedType = getFeedType(item);
            LogUtil.d(TAG, "FeedType: " + feedType.name());
            NativeAdLayout curLayout = null;
            // Example: SMALL_IMAGE with smallImageAdLayout unset keeps curLayout null, so
            // defaultAdLayout is used below. Types without a case go straight to the default.
            switch (feedType) {
                case LARGE_IMAGE:
                    curLayout = largeImageAdLayout;
                    break;
                case SMALL_IMAGE:
                    curLayout = smallImageAdLayout;
                    break;
                case SMALL_IMAGE_VERTICAL:
                    curLayout = smallVerticalImageAdLayout;
                    break;
                case GROUP_IMAGE:
                    curLayout = groupImageAdLayout;
                    break;
                case VIDEO:
                    curLayout = videoAdLayout;
                    break;
            }
            if (curLayout == null) {
                curLayout = defaultAdLayout;
            }
            if (curLayout != null) {
                // The stored layout serves as a template; copy() lets each call inflate its own
                // instance while the template is reused for later items.
                NativeAdLayout adLayout = curLayout.copy();
                adLayout.inflate(context);
                adView = getView(item, feedType, adLayout);
                trackImpression(adView);
            }
        }
        return adView;
    }

    /**
     * 监控原生广告曝光回调，已经在 {@link #innerGetView} 默认接入
     *
     * @param adView 原生广告视图
     */
    private void trackImpression(View adView) {
        // Only ViewGroup views are watched; a plain View or null from getView gets no impression
        // tracking.
        if (adView instanceof ViewGroup) {
            InteractionChecker checker = new InteractionChecker(context.getApplicationContext());
            checker.checkImpression((ViewGroup) adView, new SimpleImpressionListener() {
                @Override
                public void onImpression() {
                    // Runs when the checker reports an impression and records a show for this line
                    // item.
                    WeSdkTracker.getInstance().trackAdCallShow(lineItem);
                }
            });
        }
    }

    /**
     * The status is marked consumed before the list is fetched, so it is consumed even when
     * getFeedList returns an empty list.
     */
    public List<Feed<T>> innerGetFeedList() {
        setConsumed();
        return getFeedList();
    }

    @Override
    public boolean innerLoadAd() {
        boolean success = false;
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lifecycle listener is fetched only once, but it is registered again
                        // on each load.
                        if (lifecycleListener == null) {
                            lifecycleListener = getLifecycleListener();
                        }
                        if (lifecycleListener != null) {
                            LifecycleManager.getInstance().register(lifecycleListener);
                        }
                        // The watchdog is armed before loadAd, so a load callback fired
                        // synchronously inside loadAd still finds and cancels it.
                        uiHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        // A throwing loadAd becomes an INTERNAL_ERROR failure, which also cancels
                        // the watchdog that was just armed.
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
        // Starts true, so if the subclass isReady throws, the result depends only on the status.
        boolean actualReady = true;
        try {
            actualReady = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return getStatus().isReady() && actualReady;
    }

    /**
     * Subclasses can override this to add their own readiness check; the status must also be
     * ready.
     */
    public boolean isReady() {
        return true;
    }

    public int getNetworkId() {
        return lineItem.getNetwork().getNetworkId();
    }

    /**
     * Subclasses return a listener to be registered on load; null means none is registered.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public AdStatus getStatus() {
        return status;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        LifecycleManager.getInstance().unregister(lifecycleListener);
        uiHandler.removeMessages(MSG_SET_FAILED);
        uiHandler.post(new Runnable() {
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

    /**
     * The watchdog is cancelled first so a late timeout cannot override this success; then the
     * status becomes loaded before the listener is told.
     */
    private void notifyAdLoaded() {
        uiHandler.removeMessages(MSG_SET_FAILED);
        LogUtil.d(TAG, "ad loaded");
        failCount = 0;
        inflatedViews.clear();
        getStatus().setLoaded();
        if (innerAdListener != null) {
            innerAdListener.onAdLoaded(lineItem.getMedId());
        }
    }

    /**
     * Forwards the show without changing the status, then runs the hook.
     */
    private void notifyAdShown() {
        LogUtil.d(TAG, "ad shown");
        if (innerAdListener != null) {
            innerAdListener.onAdShown(lineItem.getMedId());
        }
        onAdShownHook();
    }

    private void notifyAdClicked() {
        LogUtil.d(TAG, "ad clicked");
        if (innerAdListener != null) {
            LogUtil.d(TAG, "mInnerAdListener not null");
            innerAdListener.onAdClicked(lineItem.getMedId());
        } else {
            LogUtil.d(TAG, "mInnerAdListener is null");
        }
        onAdClickedHook();
    }

    private void notifyAdClosed() {
        LogUtil.d(TAG, "ad closed");
        if (innerAdListener != null) {
            innerAdListener.onAdClosed(lineItem.getMedId());
        }
    }

    /**
     * Reached from the subclass, from a throwing loadAd and from the watchdog. The error is tagged
     * with network, ad unit id, name and params before it is stored and forwarded.
     */
    private void notifyAdLoadFailed(AdError adError) {
        uiHandler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(lineItem.getNetwork()).innerAdUnitId(lineItem.getAdUnitId()).innerAdUnitName(lineItem.getAdName())
                .innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, " + adError);
        getStatus().setFailed(adError);
        if (innerAdListener != null) {
            innerAdListener.onAdFailedToLoad(lineItem.getMedId(), adError);
        }
    }

    /**
     * Runs on the main looper. The weak reference keeps pending delayed messages from holding the
     * adapter, and messages are ignored once it has been collected.
     */
    private static class TimeoutHandler extends Handler {
        private WeakReference<FeedAdBase> owner;

        TimeoutHandler(FeedAdBase adBase) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(adBase);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FeedAdBase adBase = owner.get();
            if (adBase != null) {
                switch (msg.what) {
                    // No code in this class sends MSG_SET_CONSUMED.
                    case MSG_SET_CONSUMED:
                        adBase.setConsumed();
                        break;
                    // The load watchdog reports a TIMEOUT load failure.
                    case MSG_SET_FAILED:
                        // The message carries the delay in milliseconds, so it reads 30000.
                        AdError error = AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME);
                        adBase.notifyAdLoadFailed(error);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Do nothing after adListener.onShown() invoked
     */
    private void onAdShownHook() {

    }

    /**
     * Do nothing after adListener.onClicked() invoked
     */
    private void onAdClickedHook() {

    }

    /**
     * Called by innerGetFeedList and by the MSG_SET_CONSUMED message.
     */
    private void setConsumed() {
        LogUtil.d(TAG, "setConsumed");
        getStatus().setConsumed();
    }

    /**
     * Does nothing when context is null. A single Toast is reused: an existing one is cancelled
     * and given the new text instead of a new one being made.
     */
    protected void showToast(final String text) {
        if (context != null) {
            // Made on the main looper, as a Toast needs one, so showToast can be called off the
            // main thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                        toast.setText(text);
                    } else {
                        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    }
                }
            });
            // Showing is delayed 20 ms, which separates the show from the preceding cancel.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && toast != null) {
                        toast.show();
                    }
                }
            }, 20);
        }
    }

    /**
     * Runs on the calling thread, not through uiHandler, and does nothing before the first
     * showToast has run.
     */
    protected void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Called on the main looper inside a try. It must end in a getListener callback, or the
     * watchdog reports TIMEOUT after 30 seconds.
     */
    protected abstract void loadAd();

    /**
     * Called on the main looper from innerDestroy; exceptions are printed and swallowed.
     */
    protected abstract void destroy();

    /**
     * 获取此广告的信息流广告类型<br>
     * 用于选择信息流显示的广告类型布局
     *
     * @return 信息流广告类型
     */
    public abstract FeedType getFeedType(@NonNull T item);

    /**
     * 在已加载的广告布局上生成广告视图
     *
     * @param item     原生广告数据
     * @param feedType 广告样式
     * @param adLayout 已加载的广告布局，在这里添加广告视图如：图片、文字等
     * @return 广告视图
     */
    protected abstract View getView(@NonNull T item, FeedType feedType, NativeAdLayout adLayout);

    /**
     * 获取信息流广告列表
     *
     * @return 信息流广告列表
     */
    public abstract List<Feed<T>> getFeedList();
}
