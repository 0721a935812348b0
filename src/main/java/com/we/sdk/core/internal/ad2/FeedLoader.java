/*
 * Loads feed-list ads through the base loader, storing the requested count, layouts and
 * interaction area, and pushes them onto each adapter as it is created. A setter only affects
 * adapters created after it is called, so configuration belongs before load(). getFeedList() reads
 * the feeds from the current ready adapter.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.custom.CustomFeedList;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.FeedAdBase;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.List;

public class FeedLoader extends BaseAdLoader<FeedAdBase> {

    /**
     * Number of feeds asked of each adapter; stays 0 unless setCount is called.
     */
    private int count;
    private NativeAdLayout defaultLayout;
    private NativeAdLayout largeImageLayout;
    private NativeAdLayout smallImageLayout;
    private NativeAdLayout smallVerticalImageLayout;
    private NativeAdLayout groupImageLayout;
    private NativeAdLayout videoLayout;

    private InteractionArea interactionArea;

    public FeedLoader(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultLayout(NativeAdLayout defaultLayout) {
        this.defaultLayout = defaultLayout;
    }

    public void setLargeImageLayout(NativeAdLayout largeImageLayout) {
        this.largeImageLayout = largeImageLayout;
    }

    public void setSmallImageLayout(NativeAdLayout smallImageLayout) {
        this.smallImageLayout = smallImageLayout;
    }

    public void setSmallVerticalImageLayout(NativeAdLayout smallVerticalImageLayout) {
        this.smallVerticalImageLayout = smallVerticalImageLayout;
    }

    public void setGroupImageLayout(NativeAdLayout groupImageLayout) {
        this.groupImageLayout = groupImageLayout;
    }

    public void setVideoLayout(NativeAdLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    public void setInteractionArea(InteractionArea interactionArea) {
        this.interactionArea = interactionArea;
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        // Only CustomFeedList adapters receive the stored settings. Any other type, or null from
        // the factory, makes this return null.
        AdAdapter adapter = super.createAd(lineItem);
        if (adapter instanceof CustomFeedList) {
            FeedAdBase feedAd = (FeedAdBase) adapter;
            // Every setter runs, so a layout that was never set is passed on as null.
            feedAd.setCount(count);
            feedAd.setDefaultAdLayout(defaultLayout);
            feedAd.setLargeImageAdLayout(largeImageLayout);
            feedAd.setSmallImageAdLayout(smallImageLayout);
            feedAd.setSmallVerticalImageAdLayout(smallVerticalImageLayout);
            feedAd.setGroupImageAdLayout(groupImageLayout);
            feedAd.setVideoAdLayout(videoLayout);
            feedAd.setInteractionArea(interactionArea);
            return feedAd;
        }

        return null;
    }

    public List<Feed> getFeedList() {
        FeedAdBase feedAdBase = getCurrentAd();
        // Null when no ad is ready; otherwise whatever the ready adapter's innerGetFeedList()
        // returns.
        return feedAdBase != null ? feedAdBase.innerGetFeedList() : null;
    }
}
