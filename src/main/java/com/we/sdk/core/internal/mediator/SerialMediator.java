/*
 * Replaces the parent's load check with a strictly ordered one. Line items are walked in list
 * order, the first ready item found is reported at once with no eCPM or strategy check, and
 * loading only goes as far down the list as free concurrency slots allow. Ready adapters of
 * removed line items still win first, as in the parent. Item timeouts queue a plain
 * CHECK_LOAD_STATUS instead of REQUEST_TIME_OUT, so nothing is put in timedOutIds and only
 * failures count toward allFailed.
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

/**
 * 多家广告聚合优先策略，但是仅在对应adUnit的顺序加载请求
 */
public class SerialMediator<T extends AdAdapter> extends DefaultMediator<T> {

    public SerialMediator(AdUnit adUnit, AdCreator adapterFactory) {
        super(adUnit, adapterFactory);
    }

    /**
     * 检查加载状态，console输出LineItem加载状态，Serial Mediator不调用父类的checkLoadStatus
     */
    @Override
    protected void checkLoadStatus() {
        // Step1 校验已经删除的LineItem的状态
        String readyMedId = null;
        int readyCount = 0;
        // Same first step as the parent: a ready adapter of a removed line item ends the round.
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
            if (!allFailed()) {
                int startCount = 0;
                // Slots are computed as in the parent. The walk stops at the first ready item, or
                // at the first non-ready item once the slots are used up, so a ready item further
                // down isn't reported while an earlier one is still pending. For example,
                // loadLimit 1 with A loading and B ready gives 0 slots, so the walk breaks at A
                // and waits for it.
                int adapterCount = this.loadLimit - countActiveAdapters();
                for (LineItem lineItem : lineItems) {
                    T adapter = getAdapter(lineItem);
                    if (adapter != null && adapter.innerIsReady()) {
                        // 已经有加载好的ad
                        notifyLoaded(lineItem.getMedId());
                        // After this break the checks below still run, but notified stops them
                        // from sending a second callback.
                        break;
                    }
                    // Checked for each item walked. Being offline with nothing loading ends the
                    // round; otherwise loading goes on.
                    if (!NetworkUtil.isConnected(WeSdk.getDefault().getContext())) {
                        LogUtil.d(tag, "Network Is Not Connected");
                        if (countActiveAdapters() == 0) {
                            LogUtil.d(tag, "Load Failed");
                            notifyFailed(AdError.NETWORK_ERROR());
                            return;
                        }
                    }
                    if (startCount < adapterCount) {
                        if (!startedIds.contains(lineItem.getMedId())) {
                            startedIds.add(lineItem.getMedId());
                            removeFailedAdapter(lineItem);
                            adapter = getOrCreateAdapter(lineItem);
                            if (adapter != null) {
                                if (adapter.innerLoadAd()) {
                                    loadStarted = true;
                                    startCount++;
                                    // The timeout only queues another check and doesn't mark the
                                    // item. The item stays taken and holds its slot while its
                                    // adapter's status is loading.
                                    handler.sendEmptyMessageDelayed(CHECK_LOAD_STATUS, lineItem.getRequestTimeout());
                                    LogUtil.d(tag, "Start load: " + lineItem.getDescription());
                                    RequestTracker.track(lineItem.getRequestTrackUrl());
                                    LogUtil.d(tag, "Tracker Request: " + lineItem.getNetwork() + ", " + lineItem.getParams());
                                    WeSdkTracker.getInstance().trackAdRequest(lineItem);
                                    if (startCount >= adapterCount) {
                                        break;
                                    }
                                } else {
                                    // A refused load is marked failed without a callback and uses
                                    // no slot.
                                    failedIds.add(lineItem.getMedId());
                                    LogUtil.d(tag, "Cannot load adapter: " + lineItem.getDescription());
                                }
                            } else {
                                onAdFailedToLoad(lineItem.getMedId(), AdError.INVALID_REQUEST().innerMessage("Failed to create adapter: " + lineItem.getNetwork()));
                            }
                        }
                    } else {
                        break;
                    }
                }

                if (allFailed()) {
                    LogUtil.d(tag, "All Failed");
                    notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
                    return;
                }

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

}
