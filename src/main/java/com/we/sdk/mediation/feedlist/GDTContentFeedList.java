/*
 * Deprecated adapter for the content ad SDK. loadAd requests one page after another, and the load
 * callback swaps in the newest ad list under a lock and reports success or failure to the
 * listener. getFeedList later wraps that list into feeds under the same lock, and getFeedType
 * turns an ad's pattern type into a feed type. Browser and download settings are fixed at
 * construction.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.contentad.ContentAD;
import com.qq.e.ads.contentad.ContentAdData;
import com.qq.e.ads.contentad.ContentData;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomFeedList;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GDTContentFeedList extends CustomFeedList {

    private ContentAD mContentAD;
    /**
     * Latest non-empty batch from the SDK; null until the first successful load, which the error
     * callback uses to tell a first load from later ones.
     */
    private List<ContentAdData> mAdDataList;
    /**
     * Guards mAdDataList between the load callback and getFeedList.
     */
    private final Object mLock = new Object();
    /**
     * Page requested next; starts at 1 and grows by one per load, so repeat loads fetch new pages.
     */
    private int mPageNum = 1;

    public GDTContentFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);

        mContentAD = new ContentAD(context, GDTHelper.getAppId(lineItem.getServerExtras()),
                GDTHelper.getPosId(lineItem.getServerExtras()), new ContentAD.ContentADListener() {

            @Override
            public void onContentADLoaded(List<ContentAdData> list) {
                // A null or empty batch is reported as an internal error and leaves the previous
                // list in place.
                if (list != null && !list.isEmpty()) {
                    // The swap happens under the lock so getFeedList never iterates a list while
                    // it is being replaced.
                    synchronized (mLock) {
                        if (mAdDataList != null) {
                            mAdDataList.clear();
                        }
                        mAdDataList = list;
                    }
                    getAdListener().onAdLoaded();
                } else {
                    getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INTERNAL_ERROR()
                            .appendError("onContentADLoaded But list isEmpty"));
                }
            }

            @Override
            public void onContentADStatusChanged(ContentAdData adData) {
                // no use
            }

            @Override
            public void onContentADError(ContentAdData adData, int errorCode) {
                // An item's error fails only a load that has not yet succeeded.
                if (mAdDataList == null) {
                    getAdListener().onAdFailedToLoad(GDTHelper.getAdError(errorCode));
                }
            }

            @Override
            public void onNoContentAD(int errorCode) {
                // Having no ads fails the load even if an earlier page succeeded.
                getAdListener().onAdFailedToLoad(GDTHelper.getAdError(errorCode));
            }

            @Override
            public void onADVideoLoaded(ContentAdData adData) {
                // no use
            }
        });

        // Landing pages open in the system browser, and downloads start without a confirmation
        // dialog.
        mContentAD.setBrowserType(BrowserType.Sys);
        mContentAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
    }

    @Override
    protected void loadAd() {
        // Requests the current page, then advances the counter: the first call asks for page 1,
        // the next for page 2.
        mContentAD.loadAD(mPageNum, 98, true);
        mPageNum++;
    }

    @Override
    public List<Feed> getFeedList() {
        List<Feed> feedList = new ArrayList<>();
        synchronized (mLock) {
            // Each ad becomes one feed whose owner is this adapter.
            for (ContentAdData data : mAdDataList) {
                Feed feed = new Feed(this, data);
                feedList.add(feed);
            }
        }
        return feedList;
    }

    @Override
    public FeedType getFeedType(@NonNull Object data) {
        FeedType feedType;
        // Content items get no specific feed type; other items are read as media ads by their
        // pattern type.
        if (data instanceof ContentData) {
            feedType = FeedType.UNKNOWN;
        } else {
            NativeMediaADData nativeMediaADData = (NativeMediaADData) data;
            // map GDT ad pattern types to feed types
            switch (nativeMediaADData.getAdPatternType()) {
                case 1:
                    feedType = FeedType.LARGE_IMAGE;
                    break;
                case 2:
                    feedType = FeedType.VIDEO;
                    break;
                case 3:
                    feedType = FeedType.GROUP_IMAGE;
                    break;
                case 4:
                    feedType = FeedType.SMALL_IMAGE;
                    break;
                default:
                    feedType = FeedType.UNKNOWN;
            }
        }
        return feedType;
    }

    @Override
    protected View getView(@NonNull Object data, FeedType feedType, NativeAdLayout nativeAdLayout) {
        return null;
    }

    @Override
    protected void destroy() {
        // no use
    }
}
