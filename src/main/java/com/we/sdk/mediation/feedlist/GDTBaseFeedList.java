/*
 * Defines what each ad-format implementation behind the feed-list wrapper must do: load a batch,
 * turn loaded ads into feeds, type and render one ad, and release resources. The wrapper's
 * listener is held here so subclasses report their events through it.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

import java.util.List;

public abstract class GDTBaseFeedList<T> {

    /**
     * Resolved from the runtime class, so log tags name the concrete subclass rather than this
     * base.
     */
    protected final String TAG = getClass().getSimpleName();
    private AdListener mListener;

    protected GDTBaseFeedList(Context context, ILineItem lineItem, AdListener listener) {
        mListener = listener;
    }

    protected AdListener getAdListener() {
        return mListener;
    }

    public abstract void loadAd(int count);

    public abstract List<Feed<T>> getFeedList(GDTFeedList feedList);

    public abstract FeedType getFeedType(@NonNull T adData);

    public abstract View getView(@NonNull T adData, FeedType feedType, NativeAdLayout nativeAdLayout,
            InteractionArea interactionArea);

    public abstract void destroy();
}
