/*
 * Adapts the Toutiao draw-feed ad SDK to the mediation feed-list contract used by ToutiaoFeedList.
 * loadAd sends a request through one shared AdSlot. The load listener built in the constructor
 * stores the returned batch under mLock and reports success or failure to the base class's
 * AdListener. getFeedList then wraps each stored ad as a Feed. getView binds one ad's texts, icon,
 * media view and ad logo into a NativeAdLayout, registers click and show callbacks, and for
 * download ads keeps the call-to-action text in step with download progress. A load must succeed
 * before getFeedList is called, since only a successful load sets the stored list.
 */
package com.we.sdk.mediation.feedlist;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.mediation.helper.ToutiaoHelper;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoDrawFeedList extends ToutiaoBaseFeedList<TTDrawFeedAd> {
    private Context mContext;
    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    private ILineItem mLineItem;
    private TTAdNative.DrawFeedAdListener mAdListener;
    /**
     * Guards mFeedList, which the SDK load callback replaces and getFeedList reads.
     */
    private final Object mLock = new Object();
    private List<TTDrawFeedAd> mFeedList;
    /**
     * Gets one listener for each download ad bound in getView; nothing here removes entries.
     */
    private ArrayList<TTAppDownloadListener> mDownloadListenerList = new ArrayList<>();

    public ToutiaoDrawFeedList(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        // Initializes the SDK from the line item's server extras before the ad manager is asked
        // for a loader.
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mContext = context;
        mLineItem = lineItem;
        // The loader is built from the application context, while mContext keeps the caller's own
        // context for the Activity check in getView.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
        mAdListener = new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                // A null or empty batch counts as a failed load, so onAdLoaded is reported only
                // when at least one ad arrived.
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onDrawFeedAdLoad But List Is Empty"));
                    return;
                }
                synchronized (mLock) {
                    // The previous batch is emptied and replaced as a whole under mLock, so
                    // getFeedList sees either the old batch or the new one, never a mix.
                    if (mFeedList != null) {
                        mFeedList.clear();
                    }
                    mFeedList = list;
                }
                LogUtil.d(TAG, "onDrawFeedAdLoad, size is " + mFeedList.size());
                getAdListener().onAdLoaded();
            }

            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }
        };
    }

    @Override
    public void loadAd(int count) {
        // The slot is built only on the first call, so later calls reuse its count: loadAd(3)
        // followed by loadAd(5) still asks for 3 ads.
        if (mAdSlot == null) {
            LogUtil.d(TAG, "setAdCount: " + count);
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(ToutiaoHelper.getCodeId(mLineItem.getServerExtras()))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setAdCount(count)
                    .build();
        }
        // Each call starts a new request, and its result arrives through mAdListener.
        mTTAdNative.loadDrawFeedAd(mAdSlot, mAdListener);
    }

    @Override
    public void destroy() {

    }

    @Override
    public List<Feed<TTDrawFeedAd>> getFeedList(ToutiaoFeedList feedList) {
        List<Feed<TTDrawFeedAd>> feeds = new ArrayList<>();

        synchronized (mLock) {
            // Every stored ad becomes one Feed tied to the given wrapper.
            for (TTDrawFeedAd drawFeedAd : mFeedList) {
                feeds.add(new Feed<>(feedList, drawFeedAd));
            }
            return feeds;
        }
    }

    @Override
    public FeedType getFeedType(@NonNull TTDrawFeedAd data) {
        // Every draw ad reports UNKNOWN, whatever its content.
        return FeedType.UNKNOWN;
    }

    // Interaction type 4 marks an app download ad
    private boolean isDownloadType(TTDrawFeedAd ttDrawFeedAd) {
        return ttDrawFeedAd.getInteractionType() == 4;
    }

    @Override
    public View getView(@NonNull TTDrawFeedAd ad, FeedType type, final NativeAdLayout layout, InteractionArea area) {
        // Only an Activity context is given to the ad for app downloads; any other context skips
        // this call.
        if (mContext instanceof Activity) {
            ad.setActivityForDownloadApp((Activity) mContext);
        }

        layout.setMediaView(ad.getAdView());

        layout.setTitle(ad.getTitle());
        layout.setBody(ad.getDescription());

        String callToAction = ad.getButtonText();
        // A null or empty button text falls back to a fixed label chosen by isDownloadType: one
        // for download ads, another for all other ads.
        if (TextUtils.isEmpty(callToAction)) {
            if (isDownloadType(ad)) {
                callToAction = "打开应用";
            } else {
                callToAction = "查看详情";
            }
        }
        layout.setCallToAction(callToAction);

        layout.setAdvertiser(ad.getSource());
        layout.setRating(ad.getAppScore());

        TTImage ttImage = ad.getIcon();
        if (ttImage != null && ttImage.isValid()) {
            layout.setIcon(ttImage.getImageUrl());
        }

        ViewGroup adChoicesLayout = layout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams layoutParams = adChoicesLayout.getLayoutParams();
            // A default 26dp square applies only when neither dimension is positive. For example,
            // both WRAP_CONTENT (-2) get 26dp each, while a width of 40px keeps the layout's own
            // size.
            if (layoutParams.width <= 0 && layoutParams.height <= 0) {
                Context context = layout.getRootLayout().getContext();
                layoutParams.width = ScreenUtil.dip2px(context, 26);
                layoutParams.height = ScreenUtil.dip2px(context, 26);
                adChoicesLayout.setLayoutParams(layoutParams);
            }
        }
        layout.setAdChoices(ad.getAdLogo());

        List<View> clickViews;
        // Chooses which views take clicks. NON_MEDIA_VIEW uses the non-media views, CALL_TO_ACTION
        // uses only the button, and any other area uses every view. The root layout is removed
        // from both broad lists, so it is passed only as the container argument.
        switch (area) {
            case NON_MEDIA_VIEW:
                clickViews = layout.getNonMediaViewList();
                clickViews.remove(layout.getRootLayout());
                break;
            case CALL_TO_ACTION:
                clickViews = new ArrayList<>();
                clickViews.add(layout.getCallToAction());
                break;
            default:
                clickViews = layout.getAllViewList();
                clickViews.remove(layout.getRootLayout());
                break;
        }

        // The same list serves for both ordinary and creative clicks, and both callbacks report
        // one onAdClicked.
        ad.registerViewForInteraction(layout.getRootLayout(), clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                getAdListener().onAdShown();
            }
        });

        LogUtil.d(TAG, "InteractionType: " + ad.getInteractionType());
        // Only download ads get a listener. Each download state rewrites the call-to-action text,
        // and the listener is also stored in mDownloadListenerList.
        if (isDownloadType(ad)) {
            TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtil.d(TAG, "DownloadListener: onIdle");
                    updateCallToAction(layout.getCallToAction(), "开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    updateCallToAction(layout.getCallToAction(), "下载中");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadPaused");
                    updateCallToAction(layout.getCallToAction(), "下载暂停");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadFailed");
                    updateCallToAction(layout.getCallToAction(), "重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadFinished");
                    updateCallToAction(layout.getCallToAction(), "点击安装");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onInstalled");
                    updateCallToAction(layout.getCallToAction(), "点击打开");
                }
            };
            mDownloadListenerList.add(downloadListener);
            ad.setDownloadListener(downloadListener);
        }

        // The caller displays the root layout, which is now bound to this ad.
        return layout.getRootLayout();
    }

    /**
     * Does nothing when the layout has no call-to-action view.
     */
    private void updateCallToAction(TextView callToAction, String text) {
        if (callToAction != null) {
            callToAction.setText(text);
        }
    }
}
