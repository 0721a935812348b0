/*
 * Feed-list entry point that picks a concrete implementation from the line item's server extras.
 * It forwards loading, feed listing, typing, rendering and destroy to that implementation. The
 * delegate reports through this wrapper's listener, and the feeds it builds point back here.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomFeedList;
import com.we.sdk.mediation.helper.GDTFeedListMode;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.List;

public class GDTFeedList extends CustomFeedList<Object> {

    private GDTBaseFeedList mFeedList;

    public GDTFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);

        int feedListMode = GDTHelper.getFeedListMode(lineItem.getServerExtras());
        // Any mode other than NATIVE and EXPRESS leaves mFeedList null.
        if (feedListMode == GDTFeedListMode.NATIVE) {
            // Both delegates get this wrapper's listener, so their events reach this wrapper's
            // caller.
            mFeedList = new GDTNativeFeedList(context, lineItem, getAdListener());
        } else if (feedListMode == GDTFeedListMode.EXPRESS) {
            mFeedList = new GDTExpressFeedList(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mFeedList != null) {
            // Passes on the count from the base class; for example, a getCount() of 5 asks the
            // delegate for 5 ads.
            mFeedList.loadAd(getCount());
        } else {
            // An unset or unknown mode fails the load at once as an invalid request.
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError(
                    "Please Check Your FeedList Mode In Taurus"));
        }
    }

    @Override
    public List<Feed<Object>> getFeedList() {
        // Passes itself, so each feed is owned by this wrapper.
        return mFeedList.getFeedList(this);
    }

    @Override
    public FeedType getFeedType(@NonNull Object adData) {
        return mFeedList.getFeedType(adData);
    }

    @Override
    protected View getView(@NonNull Object adData, FeedType feedType,
            NativeAdLayout nativeAdLayout) {
        // Supplies this wrapper's interaction area, which the delegate's four-argument signature
        // needs.
        return mFeedList.getView(adData, feedType, nativeAdLayout, getInteractionArea());
    }

    @Override
    protected void destroy() {
        if (mFeedList != null) {
            mFeedList.destroy();
        }
    }
}
