/*
 * Exposes Toutiao feed ads to the mediation core. It picks one implementation from the mode in the
 * line item's server extras and forwards every feed-list call to it. The implementation gets this
 * object's AdListener, so its load, click and show events reach the core directly. A mode outside
 * the three known values leaves mFeedList null, and loadAd then reports an invalid request instead
 * of loading.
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
import com.we.sdk.mediation.helper.ToutiaoHelper;

import java.util.List;

public class ToutiaoFeedList extends CustomFeedList<Object> {

    /**
     * Raw type, so Object data from the core passes to whichever implementation was chosen.
     */
    private ToutiaoBaseFeedList mFeedList;

    public ToutiaoFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // 0: native, 1: express, 2: draw feed
        int mode = ToutiaoHelper.getFeedListMode(lineItem.getServerExtras());
        if (mode == 0) {
            mFeedList = new ToutiaoNativeFeedList(context, lineItem, getAdListener());
        } else if (mode == 1) {
            mFeedList = new ToutiaoExpressFeedList(context, lineItem, getAdListener());
        } else if (mode == 2) {
            mFeedList = new ToutiaoDrawFeedList(context, lineItem, getAdListener());
        }
    }

    @Override
    protected void loadAd() {
        if (mFeedList != null) {
            mFeedList.loadAd(getCount());
        } else {
            getAdListener().onAdFailedToLoad(AdError
                    .INVALID_REQUEST()
                    .appendError("Please Check Your FeedList Mode In Taurus"));
        }
    }

    @Override
    public List<Feed<Object>> getFeedList() {
        // These calls go straight to the chosen implementation, so they assume a valid mode; only
        // destroy is safe without one.
        return mFeedList.getFeedList(this);
    }

    @Override
    public FeedType getFeedType(@NonNull Object data) {
        return mFeedList.getFeedType(data);
    }

    @Override
    protected View getView(@NonNull Object data, FeedType type, NativeAdLayout layout) {
        // Adds the interaction area, which decides the clickable views in the draw-feed
        // implementation.
        return mFeedList.getView(data, type, layout, getInteractionArea());
    }

    @Override
    protected void destroy() {
        if (mFeedList != null) {
            mFeedList.destroy();
        }
    }
}
