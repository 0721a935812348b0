/*
 * Drives one ad unit from request to delivery. load() checks that the SDK is initialized, and
 * fetchAdUnit() gets the unit config from the server or uses one set directly. initLoader() then
 * builds a mediation strategy once and asks it to load, creating adapters through the overridable
 * createAd(). Strategy events arrive in loadCallback, which forwards them to the app's AdListener
 * on the main thread; subclasses hook in through onAdReady() before onAdLoaded. The fetched unit
 * and the strategy are kept and reused across loads, and destroy() cancels pending main-thread
 * work and releases the strategy.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.splash.UnitySplashActivity;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.ad.AbstractNativeAd;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.config.model.AdUnit;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.factory.AdapterFactory;
import com.we.sdk.core.internal.listener.AdEventListener;
import com.we.sdk.core.internal.mediator.AdCreator;
import com.we.sdk.core.internal.mediator.AdLoaderStrategy;
import com.we.sdk.core.internal.mediator.DefaultMediator;
import com.we.sdk.core.internal.mediator.PreloadManager;
import com.we.sdk.core.internal.mediator.SerialMediator;
import com.we.sdk.core.internal.utils.ApiClient;
import com.we.sdk.core.internal.utils.NetworkUtil;

import java.util.List;

public abstract class BaseAdLoader<T extends AdAdapter> {

    /**
     * Simple name of the runtime subclass, so log lines show which loader wrote them.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Main-looper handler for both listener delivery and retries. Clearing it in destroy()
     * therefore cancels both.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    /**
     * When above zero, it turns on 5-second fetch retries and also selects PreloadManager as the
     * strategy, passing this count to it.
     */
    private int retryTimes;
    /**
     * Picks SerialMediator over DefaultMediator, but only when retryTimes is not positive.
     */
    private boolean lazyLoad;
    /**
     * Set only by setAdUnit(). When true, the server fetch is skipped.
     */
    private boolean adUnitReady;
    /**
     * True while a config request is in flight, so a second load() does not start another one.
     */
    private boolean fetchingAdUnit;

    private AdUnit adUnit;
    protected Context context;
    private AdListener listener;
    /**
     * Created once in initLoader() and reused by later loads. Null until the first valid ad unit
     * arrives.
     */
    @Nullable AdLoaderStrategy<T> loader;

    /**
     * Bridges strategy events to the app listener. Every call into app code is wrapped, so an
     * Exception or Error thrown there is printed instead of propagating.
     */
    AdEventListener loadCallback = new AdEventListener() {
        @Override
        public void onAdLoaded(String lineItemId) {
            LogUtil.d(tag, "onAdLoaded, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            // maybe on sub thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // onAdReady() runs first, so a subclass has placed or shown the ad before the app
                // hears that it loaded.
                try { onAdReady(); } catch (Exception e) { e.printStackTrace(); }
                if (listener != null) {
                    try { listener.onAdLoaded(); } catch (Exception | Error e) { e.printStackTrace(); }
                }
                return;
            }
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    try { onAdReady(); } catch (Exception e) { e.printStackTrace(); }
                    if (listener != null) {
                        try { listener.onAdLoaded(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                }
            });
        }

        @Override
        public void onAdShown(String lineItemId) {
            LogUtil.d(tag, "onAdShown, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                // Unlike onAdLoaded, this and every later event is always posted, even from the
                // main thread, so it reaches the app on a later loop pass.
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { listener.onAdShown(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onAdClicked(String lineItemId) {
            LogUtil.d(tag, "onAdClicked, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { listener.onAdClicked(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onAdClosed(String lineItemId) {
            LogUtil.d(tag, "onAdClosed, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { listener.onAdClosed(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onAdFailedToLoad(String lineItemId, final AdError adError) {
            LogUtil.d(tag, "onAdFailedToLoad, adUnitId is " + adUnitId + ", adError is :" + adError);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { listener.onAdFailedToLoad(adError); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        // video listener method
        @Override
        public void onVideoStarted(String lineItemId) {
            // Video and reward events are forwarded only when the app listener is a
            // RewardedVideoAdListener. Other listeners get none of them.
            if (isRewardedVideoListener()) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { ((RewardedVideoAdListener) listener).onVideoStarted(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onVideoCompleted(String lineItemId) {
            if (isRewardedVideoListener()) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { ((RewardedVideoAdListener) listener).onVideoCompleted(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onRewarded(String lineItemId, final RewardedVideoAd.RewardItem reward) {
            if (isRewardedVideoListener()) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { ((RewardedVideoAdListener) listener).onRewarded(reward); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        @Override
        public void onRewardFailed(String lineItemId) {
            if (isRewardedVideoListener()) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try { ((RewardedVideoAdListener) listener).onRewardFailed(); } catch (Exception | Error e) { e.printStackTrace(); }
                    }
                });
            }
        }

        private boolean isRewardedVideoListener() {
            return listener instanceof RewardedVideoAdListener;
        }
    };

    /**
     * Passed to AdUnit.setEnabled on every loadAdUnit() call.
     */
    private boolean reuseAdapter = false;

    BaseAdLoader() {
    }

    BaseAdLoader(Context context) {
        this.context = context;
    }

    public void setRetryTimes(int times) {
        this.retryTimes = times;
    }

    public void enableLazyLoad() {
        this.lazyLoad = true;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        // Also marks the unit ready, so fetchAdUnit() loads it directly without a network request.
        adUnitId = adUnit.getAdUnitId();
        this.adUnit = adUnit;
        adUnitReady = true;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setReuseAdapter(boolean reuseAdapter) {
        this.reuseAdapter = reuseAdapter;
    }

    /**
     * When the SDK is not initialized, it fails at once on the calling thread, and no retry is
     * scheduled for this case.
     */
    public void load() {
        if (!WeSdk.getDefault().isInited()) {
            notifyAdFailed(AdError.INVALID_REQUEST(), "Sdk is not initialized.");
            return;
        }
        fetchAdUnit();
    }

    private void fetchAdUnit() {
        // A load while the strategy is still loading only re-attaches loadCallback. The running
        // load's result is delivered and no new load starts.
        if (loader != null && loader.isLoading()) {
            LogUtil.d(tag, "Is Loading");
            loader.setAdListener(loadCallback);
            return;
        }

        // Three cases. A unit set directly loads at once. A fetch in flight makes this call a
        // no-op, since that fetch's result starts the load. Otherwise a network fetch begins.
        if (adUnitReady) {
            loadAdUnit();
        } else if (fetchingAdUnit) {
            LogUtil.d(tag, "Is Fetching AdConfig");
        } else {
            // check network
            if (!NetworkUtil.isConnected(context.getApplicationContext())) {
                notifyAdFailed(AdError.NETWORK_ERROR(), "Network is Not Connected");
                // Retries repeat every 5 s with no counter, for as long as retryTimes stays
                // positive and the fetch keeps failing, until destroy.
                if (retryTimes > 0) {
                    scheduleRetry();
                }
            } else {
                fetchingAdUnit = true;
                ApiClient.fetchAdInfo(adUnitId, new ApiClient.ResultHandler<AdUnit>() {
                    @Override public void onResult(AdUnit result) {
                        LogUtil.d(tag, "AdUnit Getted");
                        // Cleared before loadAdUnit, so a load asked for from its failure callback
                        // fetches again.
                        fetchingAdUnit = false;
                        // First fetch: keep the result and load it.
                        if (adUnit == null) {
                            adUnit = result;
                            loadAdUnit();
                        } else {
                            // Compared with AdUnit.equals. A changed unit is pushed into the
                            // existing strategy instead of building a new one, and loading goes
                            // ahead in both cases.
                            if (!adUnit.equals(result)) {
                                LogUtil.d(tag, "AdUnit Changed");
                                adUnit = result;
                                if (loader != null) {
                                    loader.updateAdUnit(adUnit);
                                }
                            } else {
                                LogUtil.d(tag, "AdUnit Not Changed");
                            }
                            loadAdUnit();
                        }
                    }

                    @Override public void onError(int errCode) {
                        LogUtil.d(tag, "onFailure, statusCode is " + errCode);
                        fetchingAdUnit = false;

                        notifyAdFailed(AdError.INTERNAL_ERROR(), "Failed to get AdUnit.");
                        if (retryTimes > 0) {
                            scheduleRetry();
                        }
                    }
                });
            }
        }
    }

    private void scheduleRetry() {
        // Reruns the whole fetch path, including the network check, 5000 ms later on the main
        // thread.
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                fetchAdUnit();
            }
        }, 5 * 1000);
    }

    private void loadAdUnit() {
        // A missing unit, or one with no ready line items, fails without scheduling a retry.
        if (adUnit == null || !adUnit.hasReadyLineItems()) {
            LogUtil.d(tag, "AdUnit is not valid, name is " + adUnitId);
            notifyAdFailed(AdError.INVALID_REQUEST(), "AdUnit is invalid.");
            return;
        }
        LogUtil.d(tag, "reuseadapter: " + reuseAdapter);
        adUnit.setEnabled(reuseAdapter);

        LogUtil.d(tag, "AdUnit is valid, name is " + adUnit.getAdUnitId());
        initLoader();
    }

    private void initLoader() {
        if (loader == null) {
            // The strategy is chosen only on the first load. retryTimes > 0 gives PreloadManager;
            // otherwise lazyLoad gives SerialMediator, and without it DefaultMediator. Changing
            // these settings later does not replace a strategy that already exists.
            if (retryTimes > 0) {
                loader = new PreloadManager<>(adUnit, retryTimes, new AdCreator() {
                    @Override public AdAdapter createAd(LineItem lineItem) {
                        return BaseAdLoader.this.createAd(lineItem);
                    }
                });
            } else {
                if (lazyLoad) {
                    loader = new SerialMediator<>(adUnit, new AdCreator() {
                        @Override public AdAdapter createAd(LineItem lineItem) {
                            return BaseAdLoader.this.createAd(lineItem);
                        }
                    });
                } else {
                    loader = new DefaultMediator<>(adUnit, new AdCreator() {
                        @Override public AdAdapter createAd(LineItem lineItem) {
                            return BaseAdLoader.this.createAd(lineItem);
                        }
                    });
                }
            }
        }
        // Re-attached on every load, then a load starts on the existing or new strategy.
        loader.setAdListener(loadCallback);
        loader.loadAd();
    }

    /**
     * The strategy calls this through the AdCreator for each line item. Subclasses override it to
     * configure adapters or to return null for unsuitable ones.
     */
    protected AdAdapter createAd(LineItem lineItem) {
        return AdapterFactory.createAdapter(context, lineItem);
    }

    void setNativeLayout(AbstractNativeAd abstractNativeAd, NativeAdLayout nativeAdLayout, INativeAdLayoutPolicy nativeAdLayoutPolicy) {
        // A full layout takes priority over a layout policy. With both null, nothing is set on the
        // ad.
        if (nativeAdLayout == null && nativeAdLayoutPolicy == null) {
            return;
        }
        if (abstractNativeAd != null) {
            if (nativeAdLayout != null) {
                abstractNativeAd.setNativeAdViewLayout(nativeAdLayout);
            } else {
                abstractNativeAd.setNativeAdLayoutPolicy(nativeAdLayoutPolicy);
            }
        }
    }

    void setFeedLayouts(AbstractNativeAd nativeAd, NativeAdLayout largeImageLayout,
                                NativeAdLayout smallImageLayout, NativeAdLayout smallVerticalImageLayout,
                                NativeAdLayout groupImageLayout, NativeAdLayout videoLayout) {
        // All five feed layouts are applied to a non-null ad, including any that are null.
        if (nativeAd != null) {
            nativeAd.setFeedLargeImageAdLayout(largeImageLayout);
            nativeAd.setFeedSmallImageAdLayout(smallImageLayout);
            nativeAd.setFeedSmallVerticalImageAdLayout(smallVerticalImageLayout);
            nativeAd.setFeedGroupImageAdLayout(groupImageLayout);
            nativeAd.setFeedVideoAdLayout(videoLayout);
        }
    }

    /**
     * Runs synchronously on the caller's thread instead of being posted to the main handler. The
     * unit name is empty while no unit is known.
     */
    private void notifyAdFailed(AdError adError, final String msg) {
        if (listener != null) {
            LogUtil.v(tag, "onAdFailed --> " + msg);
            listener.onAdFailedToLoad(adError.innerMessage(msg).innerAdUnitId(adUnitId).innerAdUnitName(adUnit == null ? "" : adUnit.getName()));
        }
    }

    public boolean isReady() {
        // True only once a strategy exists and it reports a ready ad.
        return loader != null && loader.hasReadyAd();
    }

    @Nullable
    protected T getCurrentAd() {
        // Null before the first load or when the strategy has no ready adapter.
        return loader == null ? null : loader.getReadyAdapter();
    }

    public ILineItem getReadyLineItem() {
        T currentAd = getCurrentAd();
        return currentAd == null ? null : currentAd.getReadyLineItem();
    }

    @Nullable
    List<T> getAdList() {
        return loader == null ? null : loader.getAdList();
    }

    protected void onAdReady() {
        // noop
    }

    protected void trackShow(AdAdapter adAdapter) {
        // Reports a show to the tracker with the adapter's ready line item. A null adapter is
        // ignored.
        if (adAdapter != null) {
            WeSdkTracker.getInstance().trackAdCallShow(adAdapter.getReadyLineItem());
        }
    }

    public void destroy() {
        LogUtil.d(tag, "destroy");
        // Ends a scheduled retry and the callbacks not yet delivered.
        mainHandler.removeCallbacksAndMessages(null);
        if (loader != null) {
            loader.destroy();
        }
    }

    /**
     * Starts UnitySplashActivity for this unit id and position. BannerLoader overrides it to show
     * the ad in place.
     */
    public void showUnityAtPosition(int unityPosId) {
        UnitySplashActivity.start(context, adUnitId, unityPosId);
    }
}
