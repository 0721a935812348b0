/*
 * Runs one ad-load round across the line items of an ad unit, keeping no more adapters loading
 * than the unit's concurrency allows, and reports a single loaded or failed result to the
 * InnerAdListener. loadAd resets the round's state and the order of the list. A TimeoutHandler on
 * the main looper then drives checkLoadStatus, which runs again after each adapter callback and
 * each per-item timeout. Adapter callbacks arrive through the AdEventListener methods. They fill
 * failedIds and timedOutIds, send tracking, and forward shown, click, close, video and reward
 * events. The adapters map keeps adapters across rounds, so ready ads from earlier rounds, or from
 * line items dropped by an ad unit update, are found first.
 */
package com.we.sdk.core.internal.mediator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.AdStatus;
import com.we.sdk.core.internal.config.model.AdUnit;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.config.model.LoadConfig;
import com.we.sdk.core.internal.listener.AdEventListener;
import com.we.sdk.core.internal.listener.InnerAdListener;
import com.we.sdk.core.internal.tracker.RequestTracker;
import com.we.sdk.core.internal.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 多家广告聚合策略，多家广告聚合优先策略
 */
public class DefaultMediator<T extends AdAdapter> extends AdLoaderStrategy<T> implements AdEventListener {

    /**
     * Posts the mediator's check and timeout messages on the main looper. The mediator is held
     * weakly, so delayed messages waiting in the queue don't keep it reachable; once it is
     * collected, its messages are dropped. While paused, every message is ignored.
     */
    protected static class TimeoutHandler extends Handler {
        private WeakReference<DefaultMediator> mediatorRef;
        private boolean paused;

        private TimeoutHandler(DefaultMediator mediator, Looper looper) {
            super(looper);
            mediatorRef = new WeakReference<>(mediator);
        }

        /**
         * Starts a round's checking: clears the pause and queues an immediate CHECK_LOAD_STATUS.
         */
        private void resume() {
            paused = false;
            sendEmptyMessage(CHECK_LOAD_STATUS);
        }

        /**
         * Called when a result is sent and on destroy. Besides blocking new checks, it drops every
         * pending per-item timeout, so timeouts left from a finished round don't carry into the
         * next one.
         */
        private void pause() {
            paused = true;
            removeMessages(CHECK_LOAD_STATUS);
            removeMessages(REQUEST_TIME_OUT);
        }

        /**
         * Used by callbacks from any thread. Removing queued checks before posting collapses a
         * burst of callbacks into one run of checkLoadStatus.
         */
        private void scheduleLoadCheck() {
            if (!paused) {
                // 只保留最后一个CHECK_LOAD_STATUS
                removeMessages(CHECK_LOAD_STATUS);
                sendEmptyMessage(CHECK_LOAD_STATUS);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!paused) {
                DefaultMediator mediator = mediatorRef.get();
                if (mediator != null) {
                    LineItem lineItem;
                    switch(msg.what) {
                        case CHECK_LOAD_STATUS:
                            LogUtil.d(mediator.tag, "handleMessage");
                            mediator.checkLoadStatus();
                            break;
                        // A timeout marks the item only if its adapter still isn't ready.
                        // allFailed treats timed-out ids like failed ones, so the check that
                        // follows may start the next item or end the round. onAdLoaded removes the
                        // mark if the load succeeds later.
                        case REQUEST_TIME_OUT:
                            lineItem = (LineItem) msg.obj;
                            AdAdapter adapter = mediator.getAdapter(lineItem);
                            if (!adapter.innerIsReady()) {
                                mediator.timedOutIds.add(lineItem.getMedId());
                            }
                            LogUtil.d(mediator.tag, "timeOut: " + lineItem.getName());
                            mediator.checkLoadStatus();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 校验LineItem加载状态
     */
    protected static final int CHECK_LOAD_STATUS = 4096;
    /**
     * LineItem加载超时
     */
    protected static final int REQUEST_TIME_OUT = CHECK_LOAD_STATUS + 1;

    /**
     * startedIds, failedIds and timedOutIds hold medIds for the current load round and are cleared
     * by loadAd. A medId may appear in failedIds more than once; only membership is ever tested.
     * failedIds and timedOutIds are synchronized, as adapter callbacks change them off the main
     * thread too.
     */
    TimeoutHandler handler;
    /**
     * Receives the single loaded or failed result of each round and the forwarded ad events;
     * destroy sets it to null.
     */
    InnerAdListener listener;
    /**
     * Ready line items of the ad unit. loadAd reorders this list in place, and that order decides
     * both the start order and which ready adapter is reported first.
     */
    List<LineItem> lineItems;
    /**
     * medIds taken in this round, either started or found ready. An id is taken at most once per
     * round, so a failed item isn't retried until the next loadAd.
     */
    List<String> startedIds;
    List<String> failedIds;
    List<String> timedOutIds;

    AdUnit adUnit;
    /**
     * Concurrency from the ad unit: the most adapters checkLoadStatus lets load at the same time,
     * counted across every adapter in the map.
     */
    int loadLimit;
    /**
     * Set when any innerLoadAd call in this round returns true. It is used to end a round in which
     * every item was taken but none started.
     */
    boolean loadStarted;
    /**
     * Adapters keyed by medId. They survive across rounds and ad unit updates; only
     * removeFailedAdapter removes entries.
     */
    Map<String, T> adapters;
    String tag;
    /**
     * Ad unit waiting to be applied by the next loadAd, so the line item list doesn't change
     * during a running round.
     */
    AdUnit pendingAdUnit;

    /**
     * Set once the round's result has been sent. It makes notifyLoaded and notifyFailed send at
     * most one callback per loadAd, even when both are reached.
     */
    private boolean notified;
    /**
     * True from loadAd until the result is sent. A second loadAd in that time only logs, and
     * adapter load callbacks trigger checks only while this is set.
     */
    private boolean loading;
    /**
     * Ranking rule for a ready ad. TIME reports the first ready one at once; ECPM waits while an
     * item with a higher eCPM is still loading.
     */
    private LoadConfig.Priority loadStrategy;
    private AdCreator adapterFactory;

    /**
     * 更新AdUnit后记录所有LineItem的id，方便找到被移除的ready Adapter
     */
    private List<String> allLineItemIds;

    /**
     * applyAdUnit must run first, because lineItemCount reads the list it sets to size the map.
     * The handler uses the main looper, so every queued check runs on the main thread.
     */
    public DefaultMediator(AdUnit adUnit, AdCreator adapterFactory) {
        this.tag = getClass().getSimpleName() + "_" + adUnit.getName();
        applyAdUnit(adUnit);
        this.adapterFactory = adapterFactory;
        adapters = Collections.synchronizedMap(new HashMap<String, T>(lineItemCount()));
        handler = new TimeoutHandler(this, Looper.getMainLooper());
        startedIds = new ArrayList<>();
        failedIds = Collections.synchronizedList(new ArrayList<String>());
        timedOutIds = Collections.synchronizedList(new ArrayList<String>());
        LogUtil.d(tag, "create DefaultMediator, adUnit is " + this.adUnit.getAdUnitId());
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * 更新AdUnit数据，并且创建新的列表
     *
     * @param adUnit 新的AdUnit
     */
    private void applyAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
        this.loadLimit = this.adUnit.getConcurrency();
        this.loadStrategy = this.adUnit.getPriority();
        this.lineItems = this.adUnit.getReadyLineItems();
    }

    /**
     * 更新AdUnit，等再次loadAd的时候才生效。
     *
     * @param adUnit 新的AdUnit
     */
    @Override
    public void updateAdUnit(AdUnit adUnit) {
        LogUtil.d(tag, "updateAdUnit");
        this.pendingAdUnit = adUnit;
    }

    /**
     * 更新adunit中的lineitem Ready的列表，对于已移除的由getRemovedIds的readyId处理，未移除的在下一次改adunit之前，lineitem会一直存在
     *
     * @param adUnit 新的AdUnit
     */
    void refreshAdUnit(AdUnit adUnit) {
        LogUtil.d(tag, "updateAdUnitImpl");
        // On the first call, the ids of the old line items are recorded before applyAdUnit
        // replaces them, so items dropped by this update stay known to getRemovedIds. Afterwards
        // ids are only ever added, so the record covers every line item seen since then. Adapters
        // of kept items receive the new LineItem.
        if (allLineItemIds == null) {
            allLineItemIds = new ArrayList<>();
            for (LineItem lineItem : lineItems) {
                allLineItemIds.add(lineItem.getMedId());
            }
        }
        applyAdUnit(adUnit);
        for (LineItem lineItem : lineItems) {
            AdAdapter adapter = adapters.get(lineItem.getMedId());
            if (adapter != null) {
                adapter.updateLineItem(lineItem);
            }
            if (!allLineItemIds.contains(lineItem.getMedId())) {
                allLineItemIds.add(lineItem.getMedId());
            }
        }
        LogUtil.d(tag, "allLineItemIdList: " + allLineItemIds.toString());
    }

    /**
     * AdUnit中的LineItem的数量
     */
    int lineItemCount() {
        return lineItems.size();
    }

    /**
     * Setting AdListener of this Mediator
     *
     * @param listener LoadListener
     */
    @Override
    public void setAdListener(InnerAdListener listener) {
        this.listener = listener;
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        if (!loading) {
            LogUtil.d(tag, "loadAd");
            loading = true;
            // Resets all per-round state. loadStarted and notified must start false, or the new
            // round could fail at once or never report.
            startedIds.clear();
            loadStarted = false;
            notified = false;
            failedIds.clear();
            timedOutIds.clear();

            // A pending update is applied here, before ordering, so the round runs on the new
            // list.
            if (pendingAdUnit != null) {
                refreshAdUnit(pendingAdUnit);
                pendingAdUnit = null;
            }

            if (adUnit.getLoadMode() == LoadConfig.LoadMode.SHUFFLE) {
                LogUtil.d(tag, "Shuffle Mode, Shuffle LineItem List Start.");
                Collections.shuffle(lineItems);
                for(LineItem lineItem : lineItems) {
                    LogUtil.d(tag, lineItem.getDescription());
                }
                LogUtil.d(tag, "Shuffle Mode, Shuffle LineItem List End.");
            } else {
                // Shuffling before the sort keeps the natural LineItem order while putting items
                // that compare equal in random order, since Collections.sort is stable.
                Collections.shuffle(lineItems);
                Collections.sort(lineItems);
            }
            // Clears any pause and queues the first checkLoadStatus, which starts the loads.
            handler.resume();
        } else {
            LogUtil.d(tag, "isLoading");
        }
    }

    /**
     * 检查加载状态，console输出LineItem加载状态
     */
    protected void checkLoadStatus() {
        // Step1 校验已经删除的LineItem的状态
        String readyMedId = null;
        int readyCount = 0;
        int startCount = 0;
        // Adapters of line items dropped by an update are never started again, so a ready one
        // among them ends the round at once. readyMedId is the first such id in getRemovedIds
        // order.
        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for (String removedId : removedIds) {
                AdAdapter removedAdapter = adapters.get(removedId);
                if (removedAdapter != null && removedAdapter.innerIsReady()) {
                    if (readyMedId == null) {
                        readyMedId = removedId;
                    }
                    readyCount ++;
                }
            }
        }
        // Step2 校验正在使用的LineItem的状态
        if (readyCount > 0) {
            LogUtil.d(tag, "Removed Ready Count is " + readyCount);
            notifyLoaded(readyMedId);
        } else {
            // Ready items are marked started so the start loop below won't load them again.
            // readyMedId is the first ready item in list order, which is the highest ranked
            // after the sort.
            for (LineItem lineItem : lineItems) {
                T adapter = getAdapter(lineItem);
                if (adapter != null && adapter.innerIsReady()) {
                    if (!startedIds.contains(lineItem.getMedId())) {
                        startedIds.add(lineItem.getMedId());
                    }
                    if(readyMedId == null) {
                        readyMedId = lineItem.getMedId();
                    }
                    readyCount ++;
                }
            }

            // Step3 统计Ready LineItem的状态
            if (readyCount > 0) {
                LogUtil.d(tag, "Ready Count is " + readyCount);
                // A ready DSPMOB item is reported under any strategy unless a higher-eCPM item is
                // still loading. If one is, the method goes on to start more items and waits.
                if (isDspMob(readyMedId)) {
                    LogUtil.d(tag, "DspMob Loaded");
                    if (!hasHigherEcpmLoading(readyMedId)) {
                        LogUtil.d(tag, "Not higher Ecpm Than DspMob Is Loading, Loaded");
                        notifyLoaded(readyMedId);
                        return;
                    }
                } else if (loadStrategy == LoadConfig.Priority.TIME) {
                    LogUtil.d(tag, "Time, Loaded");
                    notifyLoaded(readyMedId);
                    return;
                } else if (loadStrategy == LoadConfig.Priority.ECPM && !hasHigherEcpmLoading(readyMedId)) {
                    LogUtil.d(tag, "Not higher Ecpm Is Loading, Loaded");
                    notifyLoaded(readyMedId);
                    return;
                }
            }

            // Step4 "没有Ready的LineItem"情况
            if(!allFailed()) {
                if (!NetworkUtil.isConnected(WeSdk.getDefault().getContext())) {
                    LogUtil.d(tag, "Network Is Not Connected");
                    if (countActiveAdapters() == 0) {
                        LogUtil.d(tag, "Load Failed");
                        notifyFailed(AdError.NETWORK_ERROR());
                        return;
                    }
                }
                // Free slots: for example, loadLimit 3 with one adapter loading gives 2, and 0 or
                // less starts nothing. startCount counts only loads that really started, so an
                // item that fails to start uses no slot and the loop moves on to the next untaken
                // item.
                int adapterCount = this.loadLimit - countActiveAdapters();
                for (LineItem lineItem : lineItems) {
                    if (startCount >= adapterCount) {
                        break;
                    }
                    if (!startedIds.contains(lineItem.getMedId())) {
                        startedIds.add(lineItem.getMedId());
                        // Runs before startLoad, so an adapter dropped here is rebuilt by
                        // getOrCreateAdapter.
                        removeFailedAdapter(lineItem);
                        if(startLoad(lineItem)) {
                            startCount ++;
                        }
                    }
                }

                // startLoad can add to failedIds, so allFailed is checked again after starting.
                if (allFailed()) {
                    LogUtil.d(tag, "All Failed");
                    notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
                    return;
                }

                // Every item has been taken and no innerLoadAd call in this round returned true,
                // so the round ends as failed instead of waiting. If neither check fires, the
                // method returns, and the next callback or timeout runs it again.
                if (startedIds.size() == lineItems.size() && !loadStarted) {
                    notifyFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
                    return;
                }
            } else {
                LogUtil.d(tag, "All Failed");
                notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
                return;
            }
        }
    }

    /**
     * 开关关闭时，移除不在Ready状态且可以加载的Adapter。
     *
     * @param lineItem
     */
    void removeFailedAdapter(LineItem lineItem) {
        // Ready adapters and adapters whose innerCanLoad is false are kept. Only a non-ready
        // adapter that could load is discarded, so the caller's next load creates a new one. While
        // the unit is enabled, existing adapters are reused.
        if (!adUnit.getEnabled()) {
            AdAdapter adapter = getAdapter(lineItem);
            if (adapter != null && !adapter.innerIsReady() && adapter.innerCanLoad()) {
                LogUtil.e(tag, "Remove Adapter: " + lineItem.getDescription());
                adapters.remove(lineItem.getMedId());
            }
        }
    }

    /**
     * Load Ad.
     *
     * @param lineItem
     */
    private boolean startLoad(LineItem lineItem) {
        // Returns true only when innerLoadAd accepts the request. In that case a REQUEST_TIME_OUT
        // carrying the LineItem is queued after the item's request timeout, and the request is
        // tracked. A refused load is marked failed directly, with no callback. A missing adapter
        // goes through onAdFailedToLoad, which also marks it failed and queues another check.
        T adapter = getOrCreateAdapter(lineItem);
        if (adapter != null) {
            if (adapter.innerLoadAd()) {
                loadStarted = true;
                Message msg = new Message();
                msg.what = REQUEST_TIME_OUT;
                msg.obj = lineItem;
                handler.sendMessageDelayed(msg, lineItem.getRequestTimeout());
                LogUtil.d(tag, "Start load: " + lineItem.getDescription());
                logInfo("Start Load: " + lineItem.getDescription());
                RequestTracker.track(lineItem.getRequestTrackUrl());
                LogUtil.d(tag, "Tracker Request: " + lineItem.getNetwork() + ", " + lineItem.getParams());
                WeSdkTracker.getInstance().trackAdRequest(lineItem);
                return true;
            } else {
                failedIds.add(lineItem.getMedId());
                LogUtil.d(tag, "Cannot load adapter");
            }
        } else {
            onAdFailedToLoad(lineItem.getMedId(), AdError.INVALID_REQUEST()
                    .innerMessage("Failed to create adapter: " + lineItem.getNetwork()));
        }
        return false;
    }

    private void logInfo(String str) {
        // Logs at info level under a fixed tag, separate from the mediator's own tag-based debug
        // logs.
        Log.i("Taurus", str);
    }

    /**
     * True when each current line item is in failedIds or timedOutIds. An empty list also gives
     * true, so a unit with no ready line items fails its round on the first check. A late success
     * clears the timeout mark, which can make this false again.
     */
    boolean allFailed() {
        for (LineItem item : lineItems) {
            String medId = item.getMedId();
            if (!failedIds.contains(medId) && !timedOutIds.contains(medId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前是否较高Ecpm的Adapter正在加载
     *
     * @param readyMedId
     */
    private boolean hasHigherEcpmLoading(String readyMedId) {
        // If the ready id isn't among the current items, its eCPM counts as 0, so any loading item
        // with a positive eCPM counts as higher. An item counts as loading when its adapter's
        // status is started and not finished.
        LineItem readyLineItem = findLineItem(readyMedId);
        float readyEcpm = readyLineItem != null ? readyLineItem.getEcpm() : 0.0f;
        for (LineItem lineItem : lineItems) {
            AdAdapter adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.getStatus().isLoadStarted() && !adapter.getStatus().isLoadFinished() && lineItem.getEcpm() > readyEcpm) {
                return true;
            }
        }
        return false;
    }

    private boolean isDspMob(String medId) {
        LineItem lineItem = findLineItem(medId);
        return (lineItem != null && lineItem.getNetwork() == Network.DSPMOB);
    }

    /**
     * Linear search by medId in the current list. It returns null for ids that belong only to
     * removed line items, so callbacks for those skip logging and tracking.
     */
    private LineItem findLineItem(String medId) {
        for (LineItem lineItem : lineItems) {
            if (lineItem.getMedId().equals(medId)) {
                return lineItem;
            }
        }
        return null;
    }

    /**
     * 获取正在加载的AdAdapter数量
     *
     * @return int
     */
    protected int countActiveAdapters() {
        // Counts every adapter in the map, including those of removed line items. The values are
        // copied first, so the loop works on a snapshot rather than the live synchronized map that
        // callbacks may change.
        int count = 0;
        List<T> adapterList = new ArrayList<>(adapters.values());
        int size = adapterList.size();
        for (int i = 0; i < size; i++) {
            AdStatus status = adapterList.get(i).getStatus();
            if (status.isLoadStarted() && !status.isLoadFinished()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Add new adapter to mediator and return the added one. If the
     * LineItem already has an Adapter, just return it.
     *
     * @return T
     */
    protected T getOrCreateAdapter(LineItem lineItem) {
        // A new adapter gets this mediator as its listener before it goes into the map, so its
        // callbacks reach the methods below. Returns null when the factory can't build an adapter
        // for the network.
        T adapter = getAdapter(lineItem);
        if (adapter == null) {
            adapter = (T) adapterFactory.createAd(lineItem);
            if (adapter != null) {
                LogUtil.d(tag, "create adapter for " + lineItem.getDescription());
                adapter.setAdListener(this);
                adapters.put(lineItem.getMedId(), adapter);
            } else {
                LogUtil.e(tag, "Failed to create adapter: " + lineItem.getNetwork());
            }
        }
        return adapter;
    }

    /**
     * Find Adapter related to specific LineItem. The LineItem won't be added
     * automatically if it's not in the adapter list.
     *
     * @param lineItem
     * @return T
     */
    T getAdapter(LineItem lineItem) {
        return adapters.containsKey(lineItem.getMedId()) ? adapters.get(lineItem.getMedId()) : null;
    }

    /**
     * Check if there is at least one AdAdapter ready.
     *
     * @return boolean
     */
    @Override
    public boolean hasReadyAd() {
        return getReadyAdapter() != null;
    }

    /**
     * AllLineItemIds中移除当前LineItem列表中的id
     */
    List<String> getRemovedIds() {
        // Null until refreshAdUnit has run at least once; after that, the recorded ids minus the
        // current ones. Each recorded id is unique, so one remove per current item is enough. For
        // example, recorded A, B, C with current B, C, D gives A.
        List<String> removedIds = null;
        if (allLineItemIds != null) {
            removedIds = new ArrayList<>(allLineItemIds);
            for (LineItem lineItem : lineItems) {
                removedIds.remove(lineItem.getMedId());
            }
        }
        return removedIds;
    }

    /**
     * Find the first ready AdAdapter.
     *
     * @return T
     */
    @Override
    public T getReadyAdapter() {
        // Ready adapters of removed line items come first, then current ones in the order loadAd
        // left the list. This is the same order checkLoadStatus uses to pick readyMedId.
        T adapter;
        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for (String removedId : removedIds) {
                adapter = adapters.get(removedId);
                if (adapter != null && adapter.innerIsReady()) {
                    return adapter;
                }
            }
        }
        for (LineItem lineItem : lineItems) {
            adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Get all AdAdapters which are ready. The method can be overridden to
     * change the order of result list.
     *
     * @return List<T>
     */
    @Override
    public List<T> getAdList() {
        // Same order as getReadyAdapter: ready adapters of removed items, then those of current
        // items in list order.
        List<T> readyAdapters = new ArrayList<>();
        T adapter;
        List<String> removedIds = getRemovedIds();
        // ready的removedId
        if (removedIds != null) {
            for (String removedId : removedIds) {
                adapter = adapters.get(removedId);
                if (adapter != null && adapter.innerIsReady()) {
                    readyAdapters.add(adapter);
                }
            }
        }

        // 未remove的LineItem加入ReadyAdapter的list中
        for (LineItem lineItem : lineItems) {
            adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                readyAdapters.add(adapter);
            }
        }
        return readyAdapters;
    }

    /**
     * Remove all adapters, release all resources about the mediator.
     */
    @Override
    public void destroy() {
        // Pausing drops queued checks and timeouts. Each adapter's listener is cleared before the
        // adapter is destroyed, so its callbacks no longer point at this mediator. Clearing
        // allLineItemIds makes getRemovedIds return an empty list from then on.
        LogUtil.d(tag, "destroy()");
        listener = null;
        handler.pause();
        for (T adapter : adapters.values()) {
            adapter.setAdListener(null);
            adapter.innerDestroy();
        }
        if (allLineItemIds != null) {
            allLineItemIds.clear();
        }
    }

    /**
     * 广告加载成功，回调成功
     */
    void notifyLoaded(String readyMedId) {
        // The handler is paused before the notified check, so even a repeated call cancels pending
        // checks and timeouts. loading is cleared only with the first callback, which allows the
        // next loadAd.
        handler.pause();
        if (!notified) {
            notified = true;
            if (listener != null) {
                listener.onAdLoaded(readyMedId);
            }
            loading = false;

            LineItem lineItem = findLineItem(readyMedId);
            if (lineItem != null) {
                LogUtil.d(tag, "notifyLoaded: " + lineItem.getDescription());
            }
        }
    }

    /**
     * 广告加载失败，回调失败
     */
    void notifyFailed(AdError error) {
        // Adds the unit id and name to the error. The listener gets an empty medId, since the
        // failure belongs to the whole round rather than one item.
        handler.pause();
        if (!notified) {
            notified = true;
            if (listener != null) {
                error.innerAdUnitId(adUnit.getAdUnitId()).innerAdUnitName(adUnit.getName());
                listener.onAdFailedToLoad("", error);
            }
            loading = false;
            LogUtil.d(tag, "notifyFailed");
        }
    }

    /**
     * Loaded回调
     *
     * @param medId LineItem
     */
    @Override
    public void onAdLoaded(String medId) {
        // Removing the timeout mark first keeps a late success from counting as a failure in the
        // check below. On the main thread the check runs at once; from other threads it goes
        // through the handler, so checks stay on the main thread. Outside a round, only tracking
        // happens.
        timedOutIds.remove(medId);
        if (loading) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                checkLoadStatus();
            } else {
                handler.scheduleLoadCheck();
            }
        }
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdLoaded, LineItem is " + lineItem.getDescription());
            logInfo("onAdLoaded, LineItem is " + lineItem.getDescription());
            RequestTracker.track(lineItem.getSuccessTrackUrl());
            LogUtil.d(tag, "Tracker Success: " + lineItem.getNetwork() + ", " + lineItem.getParams());
            WeSdkTracker.getInstance().trackAdLoaded(lineItem);
        }
        AdAdapter adapter = adapters.get(medId);
        if (adapter != null) {
            long loadedSpentTime = adapter.getStatus().getLoadedSpentTime();
            // The cast binds before the division, so the long is cut to int and then divided by
            // 100; 2345 gives 23. The value is only logged.
            int time = (int) loadedSpentTime / 100;
            LogUtil.d(tag, "loadedSpentTime is " + loadedSpentTime + ", time is " + time);
        }
    }

    /**
     * 广告展示回调
     *
     * @param medId LineItem
     */
    @Override
    public void onAdShown(String medId) {
        // Tracking runs only for current line items. The event is forwarded to the listener
        // whenever one is set.
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdShown, LineItem is " + lineItem.getDescription());
            logInfo("onAdShown, LineItem is " + lineItem.getDescription());
            RequestTracker.track(lineItem.getImpTrackUrl());
            LogUtil.d(tag, "Tracker Impl: " + lineItem.getNetwork() + ", " + lineItem.getParams());
            WeSdkTracker.getInstance().trackAdShown(lineItem);
        }
        if (listener != null) {
            listener.onAdShown(medId);
        }
    }

    /**
     * 广告被点击回调
     *
     * @param medId LineItem
     */
    @Override
    public void onAdClicked(String medId) {
        // Same pattern as onAdShown, using the click tracking URL.
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdClicked, LineItem is " + lineItem.getDescription());
            logInfo("onAdClicked, LineItem is " + lineItem.getDescription());
            RequestTracker.track(lineItem.getClickTrackUrl());
            LogUtil.d(tag, "Tracker Click: " + lineItem.getNetwork() + ", " + lineItem.getParams());
            WeSdkTracker.getInstance().trackAdClicked(lineItem);
        }
        if (listener != null) {
            listener.onAdClicked(medId);
        }
    }

    /**
     * 用户点击广告关闭按钮回调
     *
     * @param medId LineItem
     */
    @Override
    public void onAdClosed(String medId) {
        // Sends no tracking URL request, only the tracker event.
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdClosed, LineItem is " + lineItem.getDescription());
            logInfo("onAdClosed, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackAdClosed(lineItem);
        }
        if (listener != null) {
            listener.onAdClosed(medId);
        }
    }

    /**
     * 广告加载失败回调
     *
     * @param medId LineItem
     * @param error   AdError
     */
    @Override
    public void onAdFailedToLoad(String medId, AdError error) {
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            // Network, unit and line item params are added to the error only when the medId
            // belongs to a current item.
            error.innerNetwork(lineItem.getNetwork())
                    .innerAdUnitId(adUnit.getAdUnitId())
                    .innerAdUnitName(adUnit.getName())
                    .innerLineItemParams(lineItem.getParams());
            LogUtil.d(tag, "onAdFailedToLoad, LineItem is " + lineItem.getDescription() + ", error is " + error.toString());
            logInfo("onAdFailedToLoad, LineItem is" + lineItem.getDescription() + ", Error is " + error.toString());
            WeSdkTracker.getInstance().trackAdFailedToLoad(lineItem);
        }
        AdAdapter adapter = adapters.get(medId);
        if (adapter != null) {
            long failedSpentTime = adapter.getStatus().getFailedSpentTime();
            int time = (int) failedSpentTime / 100;
            LogUtil.d(tag, "failedSpentTime is " + failedSpentTime + ", time is " + time);
        }
        // Each failure is recorded, even for an id already present. The check always goes through
        // the handler and is never run directly, so it merges with other pending checks.
        failedIds.add(medId);
        if (loading) {
            handler.scheduleLoadCheck();
        }
    }

    /**
     * 视频开始回调
     *
     * @param medId LineItem
     */
    @Override
    public void onVideoStarted(String medId) {
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onVideoStarted, LineItem is " + lineItem.getDescription());
            logInfo("onVideoStarted, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackVideoStarted(lineItem);
        }
        // The listener is cast to AdEventListener, so the object given to setAdListener must also
        // implement that interface, or the cast throws when video and reward events arrive.
        if (listener != null) {
            ((AdEventListener) listener).onVideoStarted(medId);
        }
    }

    /**
     * 视频播放完成回调
     *
     * @param medId LineItem
     */
    @Override
    public void onVideoCompleted(String medId) {
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onVideoCompleted, LineItem is " + lineItem.getDescription());
            logInfo("onVideoCompleted, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackVideoCompleted(lineItem);
        }
        // Same cast requirement as in onVideoStarted.
        if (listener != null) {
            ((AdEventListener) listener).onVideoCompleted(medId);
        }
    }

    /**
     * 广告达到奖励条件奖励被发放回调
     *
     * @param medId LineItem
     * @param item    RewardItem
     */
    @Override
    public void onRewarded(String medId, RewardedVideoAd.RewardItem item) {
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onRewarded, LineItem is " + lineItem.getDescription());
            logInfo("onRewarded, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackRewarded(lineItem);
        }
        // Same cast requirement as in onVideoStarted.
        if (listener != null) {
            ((AdEventListener) listener).onRewarded(medId, item);
        }
    }

    /**
     * 广告达到奖励条件奖励发放失败回调
     *
     * @param medId LineItem
     */
    @Override
    public void onRewardFailed(String medId) {
        LineItem lineItem = findLineItem(medId);
        if (lineItem != null) {
            LogUtil.d(tag, "onRewardFailed, LineItem is " + lineItem.getDescription());
            logInfo("onRewardFailed, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackRewardFailed(lineItem);
        }
        // Same cast requirement as in onVideoStarted.
        if (listener != null) {
            ((AdEventListener) listener).onRewardFailed(medId);
        }
    }

}
