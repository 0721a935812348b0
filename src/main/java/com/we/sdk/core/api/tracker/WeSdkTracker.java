/*
 * Each public method only picks a fixed event name and calls track(). track() turns the line item
 * into TrackerInfo, builds a relative path with a query from it and hands it to
 * ApiClient.reportTrack, which chooses the host and does the sending. The single instance holds no
 * state, so calls from any thread build their URLs independently.
 */
package com.we.sdk.core.api.tracker;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.utils.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports each ad event of a line item to the platform's current tracking host, as
 * /v2/track/{event} with the line item's TrackerInfo.
 */
public class WeSdkTracker {
    private static final WeSdkTracker INSTANCE = new WeSdkTracker();

    public static WeSdkTracker getInstance() {
        return INSTANCE;
    }

    public void trackAdRequest(ILineItem lineItem) {
        track("request", lineItem);
    }

    public void trackAdCallShow(ILineItem lineItem) {
        track("call_show", lineItem);
    }

    public void trackAdLoaded(ILineItem lineItem) {
        track("loaded", lineItem);
    }

    public void trackAdShown(ILineItem lineItem) {
        track("shown", lineItem);
    }

    public void trackAdClicked(ILineItem lineItem) {
        track("clicked", lineItem);
    }

    public void trackAdClosed(ILineItem lineItem) {
        track("closed", lineItem);
    }

    public void trackAdFailedToLoad(ILineItem lineItem) {
        track("failed", lineItem);
    }

    public void trackVideoStarted(ILineItem lineItem) {
        track("video_started", lineItem);
    }

    public void trackVideoCompleted(ILineItem lineItem) {
        track("video_completed", lineItem);
    }

    public void trackRewarded(ILineItem lineItem) {
        track("rewarded", lineItem);
    }

    public void trackRewardFailed(ILineItem lineItem) {
        track("reward_failed", lineItem);
    }

    private void track(String event, ILineItem lineItem) {
        TrackerInfo info = TrackerInfo.fromLineItem(lineItem);
        try {
            // Only the two unit ids are URL-encoded, and String.valueOf writes a null as "null";
            // for example, an ad unit id "a b" goes out as adunit_id=a+b. UTF-8 is supported on
            // every Java platform, so the empty catch is not expected to run; if it did, the event
            // would be skipped.
            ApiClient.reportTrack("/v2/track/" + event
                    + "?network_id=" + info.getNetworkId()
                    + "&adunit_id=" + URLEncoder.encode(String.valueOf(info.getAdUnitId()), "UTF-8")
                    + "&lineitem_adunit_id=" + URLEncoder.encode(String.valueOf(info.getLineitemAdUnitId()), "UTF-8")
                    + "&ad_type=" + info.getAdType()
                    + "&ecpm=" + info.geteCPM());
        } catch (UnsupportedEncodingException ignore) {
        }
    }
}
