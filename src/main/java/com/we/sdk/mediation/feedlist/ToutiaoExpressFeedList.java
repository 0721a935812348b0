/*
 * Adapts Toutiao native express ads, which the SDK renders into views itself, to the mediation
 * feed list. loadAd requests a batch, attaches an interaction listener to each ad and starts its
 * render. Render callbacks collect successful views in mRenderedViewList and count finished
 * renders, so checkRenderResult reports the load result once the whole batch is done. getFeedList
 * wraps the rendered views, getView returns such a view unchanged, and destroy releases the
 * current batch along with earlier ones. Each new batch resets the shared rendered list and render
 * count before any render starts.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.ToutiaoHelper;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoExpressFeedList extends ToutiaoBaseFeedList<NativeExpressView> {
    private ILineItem mLineItem;
    private AdSlot mAdSlot;
    private TTAdNative mTTAdNative;
    private List<TTNativeExpressAd> mExpressAdList;
    /**
     * Batches replaced by later loads, kept until destroy releases them.
     */
    private final List<TTNativeExpressAd> mEarlierAds = new ArrayList<>();
    private List<NativeExpressView> mRenderedViewList;
    private final Object mLock = new Object();
    /**
     * Counts the current batch's renders that ended in success or failure; checkRenderResult
     * compares it with the batch size.
     */
    private int mFinishedRenderCount;
    /**
     * Ads that already reported a show, so onAdShown fires at most once per ad.
     */
    private List<TTNativeExpressAd> mHasShowAdList;

    public ToutiaoExpressFeedList(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mLineItem = lineItem;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
    }

    @Override
    public void loadAd(int count) {
        // Built only on the first call, so later calls reuse the first count; express views are
        // requested 350 wide with height 0.
        if (mAdSlot == null) {
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(ToutiaoHelper.getCodeId(mLineItem.getServerExtras()))
                    .setSupportDeepLink(true)
                    .setAdCount(count)
                    .setExpressViewAcceptedSize(350, 0)
                    .setImageAcceptedSize(640, 320)
                    .build();
        }
        mTTAdNative.loadNativeExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty batch fails at once and nothing is rendered.
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR()
                            .appendError("onNativeExpressAdLoad but list is empty"));
                    return;
                }
                synchronized (mLock) {
                    // Earlier ads may still show, so they are kept for destroy.
                    if (mExpressAdList != null) {
                        mEarlierAds.addAll(mExpressAdList);
                    }
                    mExpressAdList = list;

                    // Reset before rendering, so the new batch's views and count start from zero.
                    // Without this, views from the previous batch would be served, and the count
                    // would not match the new batch size.
                    if (mRenderedViewList != null) {
                        mRenderedViewList.clear();
                    }
                    mFinishedRenderCount = 0;
                    for (final TTNativeExpressAd expressAd : mExpressAdList) {
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                LogUtil.d(TAG, "onAdClicked");
                                getAdListener().onAdClicked();
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                LogUtil.d(TAG, "onAdShow");
                                if (mHasShowAdList == null || !mHasShowAdList.contains(expressAd)) {
                                    if (mHasShowAdList == null) {
                                        mHasShowAdList = new ArrayList<>();
                                    }
                                    mHasShowAdList.add(expressAd);
                                    getAdListener().onAdShown();
                                }
                            }

                            public void onRenderFail(NativeExpressView expressView, String msg, int code) {
                                LogUtil.d(TAG, "onRenderFail");
                                // A failed render still counts as finished, so the batch can
                                // complete.
                                mFinishedRenderCount++;
                                checkRenderResult();
                            }

                            public void onRenderSuccess(NativeExpressView expressView, float width, float height) {
                                LogUtil.d(TAG, "onRenderSuccess");
                                if (mRenderedViewList == null) {
                                    mRenderedViewList = new ArrayList<>();
                                }
                                mRenderedViewList.add(expressView);
                                mFinishedRenderCount++;
                                checkRenderResult();
                            }
                        });

                        expressAd.render();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }
        });
    }

    @Override
    public void destroy() {
        // The current batch joins the earlier ones so that all batches received are destroyed
        // together, then the list is emptied.
        if (mExpressAdList != null) {
            mEarlierAds.addAll(mExpressAdList);
            for (TTNativeExpressAd ttNativeExpressAd : mEarlierAds) {
                if (ttNativeExpressAd != null) {
                    ttNativeExpressAd.destroy();
                }
            }
            mEarlierAds.clear();
        }
    }

    // Reports the load result once every ad has finished rendering
    private void checkRenderResult() {
        // Example: 3 ads with 1 failure and 2 successes reach a count of 3 and report onAdLoaded
        // with 2 views; 3 failures instead report Render Failed.
        if (mFinishedRenderCount == mExpressAdList.size()) {
            if (mRenderedViewList != null && !mRenderedViewList.isEmpty()) {
                getAdListener().onAdLoaded();
            } else {
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Render Failed"));
            }
        }
    }

    @Override
    public FeedType getFeedType(@NonNull NativeExpressView data) {
        return FeedType.UNKNOWN;
    }

    @Override
    public List<Feed<NativeExpressView>> getFeedList(ToutiaoFeedList feedList) {
        synchronized (mLock) {
            List<Feed<NativeExpressView>> list = new ArrayList<>();
            // Serves only successfully rendered views and leaves out failed renders.
            for (NativeExpressView nativeExpressView : mRenderedViewList) {
                list.add(new Feed<>(feedList, nativeExpressView));
            }
            return list;
        }
    }

    @Override
    public View getView(@NonNull NativeExpressView data, FeedType type, NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        // The SDK has already rendered this view, so the layout and interaction area are not used.
        return data;
    }
}
