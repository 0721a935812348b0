/*
 * Pairs one ad data item with the CustomFeedList that renders it. getView() builds the view once
 * and keeps it in a weak reference, so later calls reuse it while something else still holds the
 * view. The updateView() and getWeAdLoaderView() variants instead fill a caller-supplied
 * NativeAdLayout on every call, with no caching. An InteractionArea, when given, is set on the
 * shared CustomFeedList just before rendering rather than on this feed.
 */
package com.we.sdk.core.api.ad.feedlist;

import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.custom.CustomFeedList;

import java.lang.ref.WeakReference;

public class Feed<T> {
    private CustomFeedList feedList;
    /**
     * Weak so the feed does not keep a detached view alive; once it is collected, getView() builds
     * a new one.
     */
    private WeakReference<View> cachedView;
    private T data;

    public Feed(CustomFeedList feedList, T data) {
        this.feedList = feedList;
        this.data = data;
    }

    /**
     * 返回广告view，已生成的view会被复用
     */
    public View getView() {
        return getView(null);
    }

    /**
     * 返回广告view，已生成的view会被复用
     * 可以指定可交互区域
     *
     * @param area （可能为null）
     */
    public View getView(InteractionArea area) {
        View view = cachedView != null ? cachedView.get() : null;
        if (view == null && feedList != null) {
            // The area is applied only when a view is built here; while a cached view is still
            // alive it is ignored.
            if (area != null) {
                feedList.setInteractionArea(area);
            }
            view = feedList.innerGetView(data);
            if (view != null) {
                cachedView = new WeakReference<>(view);
            }
        }
        return view;
    }

    /**
     * 传入NativeAdLayout填充广告内容
     */
    public void updateView(NativeAdLayout layout) {
        updateView(layout, null);
    }

    /**
     * 传入NativeAdLayout填充广告内容
     * 可以指定可交互区域
     */
    public void updateView(NativeAdLayout layout, InteractionArea area) {
        if (area != null) {
            feedList.setInteractionArea(area);
        }
        feedList.innerGetView(data, layout);
    }

    /**
     * 用传入的NativeAdLayout填充广告内容并返回view
     */
    public View getWeAdLoaderView(NativeAdLayout layout) {
        return getWeAdLoaderView(layout, null);
    }

    /**
     * 用传入的NativeAdLayout填充广告内容并返回view
     * 可以指定可交互区域
     */
    public View getWeAdLoaderView(NativeAdLayout layout, InteractionArea area) {
        if (area != null) {
            feedList.setInteractionArea(area);
        }
        return feedList.innerGetView(data, layout);
    }

    /**
     * 用NativeAdLayout填充广告内容
     */
    public void updateWeAdLoaderView(NativeAdLayout layout) {
        updateWeAdLoaderView(layout, null);
    }

    /**
     * 用NativeAdLayout填充广告内容
     * 可以指定可交互区域
     */
    public void updateWeAdLoaderView(NativeAdLayout layout, InteractionArea area) {
        if (area != null) {
            feedList.setInteractionArea(area);
        }
        feedList.innerGetView(data, layout);
    }

    /**
     * 获取Feed类型
     */
    public FeedType getType() {
        // With no feedList the type is UNKNOWN, just as getView() then returns null.
        return feedList != null ? feedList.getFeedType(data) : FeedType.UNKNOWN;
    }
}
