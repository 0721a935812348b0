/*
 * Express ad implementation: the SDK delivers ready-made views, which are rendered on arrival and
 * handed back as they are for display. onADLoaded swaps in the new batch under a lock and moves
 * the previous batch to a holding list. It then signals success, attaches a logging media listener
 * to video ads and renders every view. getFeedList wraps the current batch into feeds owned by the
 * wrapper, and destroy releases every view this object has received. Exposure, click and close
 * events go straight to the wrapper's listener; video events are only logged.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.ArrayList;
import java.util.List;

public class GDTExpressFeedList extends GDTBaseFeedList<NativeExpressADView> {

    /**
     * Guards mADViewList and mEarlierViews across load callbacks, getFeedList and destroy.
     */
    private final Object mLock = new Object();
    /**
     * Current batch; null until the first non-empty load.
     */
    private List<NativeExpressADView> mADViewList;
    /**
     * Views from replaced batches, held until destroy so they are still released after leaving the
     * current list. For example, after two loads of 3 views each, this holds the first 3 and
     * destroy frees all 6.
     */
    private final List<NativeExpressADView> mEarlierViews = new ArrayList<>();
    private NativeExpressAD mExpressAD;

    public GDTExpressFeedList(Context context, ILineItem lineItem, AdListener listener) {
        super(context, lineItem, listener);

        // One listener is shared by all video views, and each of its callbacks only writes a debug
        // log.
        NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

            @Override
            public void onVideoInit(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoInit");
            }

            @Override
            public void onVideoLoading(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoLoading");
            }

            @Override
            public void onVideoReady(NativeExpressADView adView, long duration) {
                LogUtil.d(TAG, "onVideoReady");
            }

            @Override
            public void onVideoStart(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoPause");
            }

            @Override
            public void onVideoComplete(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError(NativeExpressADView adView, AdError adError) {
                LogUtil.d(TAG, "onVideoError");
            }

            @Override
            public void onVideoPageOpen(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoPageOpen");
            }

            @Override
            public void onVideoPageClose(NativeExpressADView adView) {
                LogUtil.d(TAG, "onVideoPageClose");
            }
        };

        // Views span the full width, and their height follows their content.
        mExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), GDTHelper.getAppId(lineItem.getServerExtras()),
                GDTHelper.getPosId(lineItem.getServerExtras()), new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        // Converts the SDK error into the wrapper's error type before reporting
                        // the failure.
                        getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // A null or empty batch fails the load and leaves the current list
                        // untouched.
                        if (list != null && !list.isEmpty()) {
                            synchronized (mLock) {
                                // Earlier views may still show, so they are kept for destroy.
                                if (mADViewList != null) {
                                    mEarlierViews.addAll(mADViewList);
                                }
                                mADViewList = list;
                                // Success is reported before the views are rendered, while the
                                // lock is still held.
                                getAdListener().onAdLoaded();
                                for (NativeExpressADView adView : mADViewList) {
                                    // pattern type 2 is a video ad
                                    if (adView.getBoundData().getAdPatternType() == 2) {
                                        adView.setMediaListener(mediaListener);
                                    }
                                    // Every view is rendered, and the render result callbacks
                                    // below ignore the outcome.
                                    adView.render();
                                }
                            }
                        } else {
                            getAdListener().onAdFailedToLoad(com.we.sdk.core.api.listener.AdError.INTERNAL_ERROR()
                                    .appendError("onADLoaded But list isEmpty"));
                        }
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        // no use
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        // no use
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        // An exposure of any view counts as the ad being shown.
                        getAdListener().onAdShown();
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        // Fires once per closed view; the view itself is not removed or destroyed
                        // here.
                        getAdListener().onAdClosed();
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                        // no use
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                        // no use
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                        // no use
                    }
                });

        mExpressAD.setBrowserType(BrowserType.Sys);
        mExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Video ads always auto-play, with sound muted.
        mExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).setAutoPlayMuted(true).build());
    }

    @Override
    public void loadAd(int count) {
        // The count comes from the wrapper, and results arrive through onADLoaded or onNoAD.
        mExpressAD.loadAD(count);
    }

    @Override
    public List<Feed<NativeExpressADView>> getFeedList(GDTFeedList feedList) {
        List<Feed<NativeExpressADView>> feeds = new ArrayList<>();
        synchronized (mLock) {
            // Feeds point to the wrapper rather than to this class, so later getFeedType and
            // getView calls go through it.
            for (NativeExpressADView item : mADViewList) {
                Feed<NativeExpressADView> feed = new Feed<NativeExpressADView>(feedList, item);
                feeds.add(feed);
            }
        }
        return feeds;
    }

    @Override
    public FeedType getFeedType(@NonNull NativeExpressADView adData) {
        // Express views render themselves, so no layout type is derived from them.
        return FeedType.UNKNOWN;
    }

    @Override
    public View getView(@NonNull NativeExpressADView adData, FeedType feedType,
            NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        // The SDK's view is the ad itself, so the layout and interaction area are not used.
        return adData;
    }

    @Override
    public void destroy() {
        synchronized (mLock) {
            // Before any load there is nothing to release. A second destroy finds both lists empty
            // and frees nothing.
            if (mADViewList == null) {
                return;
            }
            // Merging the current batch first lets one loop destroy every view, old and current.
            mEarlierViews.addAll(mADViewList);
            for (NativeExpressADView item : mEarlierViews) {
                item.destroy();
            }
            mEarlierViews.clear();
            // The list is cleared but not set to null, so a later getFeedList returns no feeds.
            mADViewList.clear();
        }
    }
}
