package com.we.sdk.core.custom;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.FeedAdBase;

/**
 * Base for custom feed list adapters: subclasses load getCount() items, report through
 * getAdListener() and hand them out as Feeds.
 */
public abstract class CustomFeedList<T> extends FeedAdBase<T> {

    protected CustomFeedList(final Context context, final ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Final, so subclasses report through the listener FeedAdBase supplies and cannot swap in
     * another.
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }
}
