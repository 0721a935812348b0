/*
 * Keeps up to cacheLimit ready ad adapters for one ad unit by re-running a load check through the
 * inherited handler. When the network is up, each check counts ready adapters among both removed
 * ids and current line items, works out how many are still needed, and starts loads in line-item
 * order within a parallel budget. After the pass it applies any pending ad unit and schedules the
 * next check 5 seconds later. Load results reach the superclass first and are then forwarded to
 * the listener.
 */
package com.we.sdk.core.internal.mediator;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.config.model.AdUnit;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.tracker.RequestTracker;
import com.we.sdk.core.internal.utils.NetworkUtil;

import java.util.List;

public class PreloadManager<T extends AdAdapter> extends DefaultMediator<T> {

    private int cacheLimit;
    private int parallelCount;

    public PreloadManager(AdUnit adUnit, int cacheLimit, AdCreator creator) {
        super(adUnit, creator);
        // Zero or negative limits become 1, so the pool always aims for at least one ad.
        this.cacheLimit = (cacheLimit <= 0) ? 1 : cacheLimit;
        setParallelCount(this.cacheLimit);
    }

    // Loads about half of the requested count at once, but at least one.
    private void setParallelCount(int cacheLimit) {
        // Integer division rounds up: 5 gives 3, 4 gives 2, and 0 gives 0, which the check below
        // raises to 1.
        parallelCount = (cacheLimit + 1) / 2;
        if (parallelCount == 0) {
            parallelCount = 1;
        }
        LogUtil.d(tag, "ParallelCount: " + parallelCount);
    }

    @Override
    protected void checkLoadStatus() {
        int startCount = 0;
        if (NetworkUtil.isConnected(WeSdk.getDefault().getContext())) {

            List<String> removedIds = getRemovedIds();
            int removedCacheCount = 0;
            if (removedIds != null) {
                for (String id : removedIds) {
                    AdAdapter adapter = adapters.get(id);
                    if (adapter != null && adapter.innerIsReady()) {
                        removedCacheCount++;
                    }
                }
            }

            int lineItemCacheCount = 0;
            for (LineItem lineItem : lineItems) {
                AdAdapter adapter = adapters.get(lineItem.getMedId());
                if (adapter != null && adapter.innerIsReady()) {
                    lineItemCacheCount++;
                }
            }

            LogUtil.d(tag, "All CacheCount: " + (lineItemCacheCount + removedCacheCount));
            // Example: cacheLimit 3 with one ready line item and one ready removed adapter gives a
            // need of 1; a surplus is clamped to zero.
            int needCacheCount = cacheLimit - lineItemCacheCount - removedCacheCount;
            if (needCacheCount < 0) {
                needCacheCount = 0;
            }
            LogUtil.d(tag, "Need CacheCount: " + needCacheCount);
            // The budget comes from the shortfall, not the limit, so a need of 1 allows one load
            // and a need of 0 still allows one.
            setParallelCount(needCacheCount);

            int loadingCount = countActiveAdapters();
            // Adapters already loading use up the budget; if as many are loading as allowed, this
            // is zero or negative and the loop below starts nothing.
            int canStartCount = parallelCount - loadingCount;
            LogUtil.d(tag, "CanStartCount: " + canStartCount);

            // Ready removed adapters count toward the limit from the start, and ready line items
            // add to it as the loop reaches them; the loop stops once the limit is met or the
            // start budget is spent.
            int totalCacheCount = removedCacheCount;
            for (LineItem lineItem : lineItems) {
                if (totalCacheCount >= cacheLimit || startCount >= canStartCount) {
                    break;
                }
                removeFailedAdapter(lineItem);
                T adapter = getOrCreateAdapter(lineItem);
                if (adapter != null) {
                    adapter.getStatus().setLoadInterval(10000);
                    adapter.getStatus().setCacheInterval(30000);

                    if (adapter.innerIsReady()) {
                        totalCacheCount++;
                        LogUtil.d(tag, "IsReady, " + lineItem.getDescription());
                    } else if (adapter.innerLoadAd()) {
                        startCount++;
                        handler.sendEmptyMessageDelayed(CHECK_LOAD_STATUS, lineItem.getRequestTimeout());
                        LogUtil.d(tag, "StartLoad, " + lineItem.getDescription());
                        RequestTracker.track(lineItem.getRequestTrackUrl());
                        LogUtil.d(tag, "Tracker Request: " + lineItem.getNetwork() + ", " + lineItem.getParams());
                        WeSdkTracker.getInstance().trackAdRequest(lineItem);
                    } else {
                        LogUtil.d(tag, "Cannot Load, " + lineItem.getDescription());
                    }
                } else {
                    LogUtil.d(tag, "Create Adapter Failed, " + lineItem.getDescription());
                }
            }

            // The pending ad unit is applied only after the load pass and then cleared, so it is
            // not applied again on the next check.
            if (pendingAdUnit != null) {
                refreshAdUnit(pendingAdUnit);
                pendingAdUnit = null;
            }

            scheduleNextCheck();
        } else {
            LogUtil.d(tag, "checkStatus, Network Error");
            scheduleNextCheck();
        }
    }

    private void scheduleNextCheck() {
        if (handler != null) {
            // This drops every pending CHECK_LOAD_STATUS message, including the per-request
            // timeouts just posted. Only a single check remains, 5 s later.
            handler.removeMessages(CHECK_LOAD_STATUS);
            handler.sendEmptyMessageDelayed(CHECK_LOAD_STATUS, 5000L);
        }
    }

    @Override
    public void onAdLoaded(String medId) {
        // The superclass sees the result before the listener does.
        super.onAdLoaded(medId);
        if (listener != null) {
            listener.onAdLoaded(medId);
        }
        LogUtil.d(tag, "notifyLoaded");
    }

    @Override
    public void onAdFailedToLoad(String medId, AdError error) {
        // Same order as for a successful load: superclass first, then the listener if one is set.
        super.onAdFailedToLoad(medId, error);
        if (listener != null) {
            listener.onAdFailedToLoad(medId, error);
        }
        LogUtil.d(tag, "notifyFailed");
    }
}
