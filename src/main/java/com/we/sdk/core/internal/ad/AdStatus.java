package com.we.sdk.core.internal.ad;

import com.we.sdk.core.api.listener.AdError;

/**
 * Load state of one adapter, with the line item's timings: a load that outlasts requestTimeout no
 * longer counts as running, a loaded ad stops being ready cacheTimeout after it loaded, and a failed
 * one can't load again for freezeTime. All times are in milliseconds.
 */
public class AdStatus {

    public enum Status {
        IDLE, LOADING, LOADED, FAILED, CLOSED, CONSUMED
    }

    private final int requestTimeout;
    private final int cacheTimeout;
    private final int freezeTime;
    private long loadInterval;
    private long cacheInterval;

    private Status currentStatus = Status.IDLE;
    private Status lastStatus = Status.IDLE;
    private long loadStartTime;
    private long loadedTime;
    private long failedTime;

    public AdStatus(int requestTimeout, int cacheTimeout, int freezeTime) {
        this.requestTimeout = requestTimeout;
        this.cacheTimeout = cacheTimeout;
        this.freezeTime = freezeTime;
    }

    /**
     * The least time between the starts of two loads.
     */
    public void setLoadInterval(long loadInterval) {
        this.loadInterval = loadInterval;
    }

    /**
     * The least time between a successful load and the start of the next.
     */
    public void setCacheInterval(long cacheInterval) {
        this.cacheInterval = cacheInterval;
    }

    /**
     * The previous state is kept even when the new one is the same, so a repeated LOADING leaves
     * lastStatus as LOADING.
     */
    private synchronized void moveTo(Status status) {
        lastStatus = currentStatus;
        currentStatus = status;
    }

    /**
     * loadStartTime and loadedTime start at 0, so both interval checks pass before the first load.
     * The freeze applies only while the status is still FAILED.
     */
    public synchronized boolean canLoad() {
        long now = System.currentTimeMillis();
        return !isLoading() && !isReady()
                && !(currentStatus == Status.FAILED && now - failedTime < freezeTime)
                && now - loadStartTime >= loadInterval
                && now - loadedTime >= cacheInterval;
    }

    /**
     * Loaded, and not yet expired, closed or consumed.
     */
    public synchronized boolean isReady() {
        // An expired ad stays LOADED but is no longer ready, which lets canLoad start a new load.
        return isLoaded() && System.currentTimeMillis() - loadedTime < cacheTimeout;
    }

    public synchronized boolean isLoaded() {
        return currentStatus == Status.LOADED;
    }

    public synchronized boolean isLoading() {
        // A LOADING state past requestTimeout counts as not loading, so canLoad may start another
        // load.
        return currentStatus == Status.LOADING && !isLoadFinished();
    }

    /**
     * The load that ended now was asked for through innerLoadAd, not made by the network itself.
     */
    public synchronized boolean isManualLoad() {
        // True only within a running load, so it must be asked before setLoaded or setFailed
        // changes the status.
        return isLoading();
    }

    public synchronized boolean isLoadStarted() {
        // Stays true after CLOSED or CONSUMED.
        return currentStatus != Status.IDLE;
    }

    public synchronized boolean isLoadFinished() {
        return currentStatus != Status.LOADING || System.currentTimeMillis() - loadStartTime >= requestTimeout;
    }

    public synchronized void setLoading() {
        loadStartTime = System.currentTimeMillis();
        moveTo(Status.LOADING);
    }

    public synchronized void setLoaded() {
        loadedTime = System.currentTimeMillis();
        moveTo(Status.LOADED);
    }

    public synchronized void setFailed(AdError error) {
        failedTime = System.currentTimeMillis();
        // The error itself is not kept. Only the time is recorded, and it starts the freeze.
        moveTo(Status.FAILED);
    }

    public synchronized void setClosed() {
        moveTo(Status.CLOSED);
    }

    public synchronized void setConsumed() {
        moveTo(Status.CONSUMED);
    }

    public synchronized long getLoadedSpentTime() {
        // A load started at 1000 and loaded at 1800 gives 800. Before the current load ends,
        // loadedTime belongs to an earlier load and the result can be negative.
        return loadedTime - loadStartTime;
    }

    public synchronized long getFailedSpentTime() {
        return failedTime - loadStartTime;
    }

    public synchronized Status getCurrentStatus() {
        return currentStatus;
    }

    public synchronized Status getLastStatus() {
        return lastStatus;
    }
}
