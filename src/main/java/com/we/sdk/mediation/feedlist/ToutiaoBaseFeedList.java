/*
 * Abstract base for feed adapters over an ad data type T: subclasses load ads, expose them as Feed
 * objects, classify and render each one, and report events through the AdListener kept here.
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

public abstract class ToutiaoBaseFeedList<T> {

    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete adapter.
     */
    protected final String TAG = getClass().getSimpleName();
    private AdListener mListener;

    /**
     * Only the listener is stored; the context and line item are left to subclasses.
     */
    protected ToutiaoBaseFeedList(Context context, ILineItem lineItem, final AdListener adListener) {
        mListener = adListener;
    }

    protected AdListener getAdListener() {
        return mListener;
    }

    public abstract void loadAd(int adCount);

    public abstract List<Feed<T>> getFeedList(ToutiaoFeedList toutiaoFeedList);

    public abstract FeedType getFeedType(@NonNull T adData);

    public abstract View getView(@NonNull T adData, FeedType feedType, NativeAdLayout layout, InteractionArea area);

    public abstract void destroy();

}
