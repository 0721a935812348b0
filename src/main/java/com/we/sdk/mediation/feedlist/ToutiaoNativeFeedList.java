/*
 * Adapts the Toutiao feed SDK to the mediation layer's feed-list contract. loadAd sends a request
 * to the SDK. The shared FeedAdListener then stores the returned ads under a lock and reports load
 * success or failure through getAdListener(). getFeedList wraps each stored ad for a parent, and
 * getView fills a NativeAdLayout from one ad, choosing how media is shown from the FeedType that
 * getFeedType derives from the ad's image mode. The ad's root and click views are then registered
 * with the SDK. Download-type ads also get a listener that rewrites the call-to-action text as
 * download state changes.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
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

public class ToutiaoNativeFeedList extends ToutiaoBaseFeedList<TTFeedAd> {

    /**
     * Guards mFeedList, which the SDK load callback writes and getFeedList reads.
     */
    private final Object mLock = new Object();
    /**
     * Hash codes of ads whose impression was already reported, checked in onAdShow so each ad
     * reports shown once.
     */
    private List<Integer> mHasReportShownCode = new ArrayList<>();
    private TTAdNative mTTAdNative;
    /**
     * Latest non-empty batch from onFeedAdLoad; null until the first successful load.
     */
    private List<TTFeedAd> mFeedList;
    private AdSlot mAdSlot;
    /**
     * Created once in the constructor and reused by every loadAd request.
     */
    private TTAdNative.FeedAdListener mAdListener;
    /**
     * Holds every download listener created in registerViewForInteraction until destroy clears it.
     */
    private ArrayList<TTAppDownloadListener> mDownloadListenerList = new ArrayList<>();
    private ILineItem mLineItem;


    public ToutiaoNativeFeedList(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        // Runs before TTAdSdk.getAdManager() is used on the next lines.
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mLineItem = lineItem;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
        mAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty result counts as a failure, so onAdLoaded fires only when at
                // least one ad arrived.
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onFeedAdLoad But List Is Empty"));
                } else {
                    synchronized (mLock) {
                        // Clearing the old list does not touch lists already returned by
                        // getFeedList, since those are separate lists of Feed wrappers.
                        if (mFeedList != null) {
                            mFeedList.clear();
                        }
                        mFeedList = list;
                    }
                    LogUtil.d(TAG, "onFeedAdLoad, size is " + mFeedList.size());
                    getAdListener().onAdLoaded();
                }
            }
        };
    }

    @Override
    public void loadAd(int count) {
        // The slot is built only on the first call, so its count sticks: loadAd(3) followed by
        // loadAd(5) requests 3 ads both times.
        if (mAdSlot == null) {
            LogUtil.d(TAG, "setAdCount: " + count);
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(ToutiaoHelper.getCodeId(mLineItem.getServerExtras()))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 320)
                    .setAdCount(count)
                    .build();
        }
        // Results arrive asynchronously through mAdListener's onFeedAdLoad or onError.
        mTTAdNative.loadFeedAd(mAdSlot, mAdListener);
    }

    @Override
    public List<Feed<TTFeedAd>> getFeedList(ToutiaoFeedList parent) {
        // Expects a successful load to have happened first, because mFeedList is null before
        // onFeedAdLoad stores a list.
        List<Feed<TTFeedAd>> result = new ArrayList<>();
        synchronized (mLock) {
            for (TTFeedAd feedAd : mFeedList) {
                result.add(new Feed<>(parent, feedAd));
            }
        }
        return result;
    }

    @Override
    public FeedType getFeedType(@NonNull TTFeedAd feedAd) {
        FeedType feedType;
        // Toutiao image modes: 2 small, 3 large, 4 group, 5 video, 16 vertical image
        switch (feedAd.getImageMode()) {
            case 4:
                feedType = FeedType.GROUP_IMAGE;
                break;
            case 3:
                feedType = FeedType.LARGE_IMAGE;
                break;
            case 2:
                feedType = FeedType.SMALL_IMAGE;
                break;
            case 5:
                feedType = FeedType.VIDEO;
                break;
            case 16:
                feedType = FeedType.SMALL_IMAGE_VERTICAL;
                break;
            // Any image mode not listed above maps to UNKNOWN, and getView then sets no media for
            // it.
            default:
                feedType = FeedType.UNKNOWN;
                break;
        }
        return feedType;
    }

    @Override
    public View getView(@NonNull TTFeedAd feedAd, FeedType feedType, NativeAdLayout layout, InteractionArea area) {
        // Text, ad-choices logo and icon are set for every feed type before the media step.
        setBaseInfo(feedAd, layout);
        setIcon(feedAd, layout);
        // UNKNOWN has no case, so such ads show text and icon only; large, small and vertical
        // images all go through setImage.
        switch (feedType) {
            case GROUP_IMAGE:
                setGroupImage(feedAd, layout);
                break;
            case LARGE_IMAGE:
                setImage(feedAd, layout);
                break;
            case SMALL_IMAGE:
                setImage(feedAd, layout);
                break;
            case SMALL_IMAGE_VERTICAL:
                setImage(feedAd, layout);
                break;
            // Video ads put the SDK's own view into the layout instead of an image URL.
            case VIDEO:
                //设置视频
                layout.setMediaView(feedAd.getAdView());
                break;
        }
        // Runs last; it attaches the download listener and hands the filled layout's views to the
        // SDK.
        registerViewForInteraction(feedAd, feedType, layout, area);
        return layout.getRootLayout();
    }

    // interaction type 4 means the ad downloads an app
    private boolean isDownloadType(TTFeedAd feedAd) {
        return feedAd.getInteractionType() == 4;
    }

    private void setBaseInfo(TTFeedAd feedAd, NativeAdLayout layout) {
        layout.setTitle(feedAd.getTitle());
        layout.setBody(feedAd.getDescription());
        String callToAction = feedAd.getButtonText();
        // Fallback label when the SDK gives no button text: "打开应用" ("open app") for download ads,
        // "查看详情" ("view details") otherwise.
        if (TextUtils.isEmpty(callToAction)) {
            if (isDownloadType(feedAd)) {
                callToAction = "打开应用";
            } else {
                callToAction = "查看详情";
            }
        }
        layout.setCallToAction(callToAction);
        layout.setAdvertiser(feedAd.getSource());
        layout.setRating(feedAd.getAppScore());

        ViewGroup adChoicesLayout = layout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams lp = adChoicesLayout.getLayoutParams();
            // The container is forced to 26dp square only when neither dimension is a positive
            // size; WRAP_CONTENT (-2) or MATCH_PARENT (-1) in both dimensions qualifies, while an
            // explicit size in either dimension is kept.
            if (lp.width <= 0 && lp.height <= 0) {
                Context context = layout.getRootLayout().getContext();
                lp.width = ScreenUtil.dip2px(context, 26);
                lp.height = ScreenUtil.dip2px(context, 26);
                adChoicesLayout.setLayoutParams(lp);
            }
        }
        layout.setAdChoices(feedAd.getAdLogo());
    }

    private void setIcon(TTFeedAd feedAd, NativeAdLayout layout) {
        TTImage icon = feedAd.getIcon();
        // A missing or invalid icon leaves the layout's icon untouched.
        if (icon != null && icon.isValid()) {
            layout.setIcon(icon.getImageUrl());
        }
    }

    private void setImage(TTFeedAd feedAd, NativeAdLayout layout) {
        // Only the first image is used; a null or empty list leaves the media unset.
        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            TTImage image = feedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                layout.setMedia(image.getImageUrl());
            }
        }
    }

    /**
     * 组图
     */
    private void setGroupImage(TTFeedAd feedAd, NativeAdLayout layout) {
        Context context = layout.getRootLayout().getContext();

        // With a weightSum of 3 and weight 1 per image, each image takes a third of the row; two
        // images would fill two thirds.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setWeightSum(3f);

        // The loop index selects the margins, so that the gaps fall between neighbouring images.
        for (int i = 0; i < feedAd.getImageList().size(); i++) {
            String url = feedAd.getImageList().get(i).getImageUrl();
            ImageView imageView = generateImageView(context, url);
            LinearLayout.LayoutParams lp = generateLayoutParams(context, i);
            linearLayout.addView(imageView, lp);
        }

        layout.setMediaView(linearLayout);
    }

    private ImageView generateImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Image fetching is delegated to NativeAdLayout.loadImage.
        NativeAdLayout.loadImage(url, imageView);
        return imageView;

    }

    private LinearLayout.LayoutParams generateLayoutParams(Context context, int index) {
        // A zero width with weight 1 lets LinearLayout split the horizontal space by weight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        // Index 0 gets a right margin, 1 gets both, 2 gets a left margin, which gives 8dp between
        // neighbours; index 3 and above get no margins.
        if (index == 0) {
            lp.rightMargin = ScreenUtil.dip2px(context, 4);
            // Start and end margins exist only from API 17, so they are guarded; the left and
            // right fields cover older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (index == 1) {
            lp.leftMargin = ScreenUtil.dip2px(context, 4);
            lp.rightMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(ScreenUtil.dip2px(context, 4));
                lp.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (index == 2) {
            lp.leftMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(ScreenUtil.dip2px(context, 4));
            }
        }
        return lp;
    }

    private void registerViewForInteraction(final TTFeedAd feedAd, final FeedType feedType, final NativeAdLayout layout, InteractionArea area) {
        LogUtil.d(TAG, "InteractionType: " + feedAd.getInteractionType());
        // Only interaction type 4 gets a listener; each callback rewrites the captured layout's
        // call-to-action text.
        if (isDownloadType(feedAd)) {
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
            this.mDownloadListenerList.add(downloadListener);
            feedAd.setDownloadListener(downloadListener);
        }

        List<View> clickViewList;
        List<View> creativeViewList;
        // CALL_TO_ACTION registers only the button, NON_MEDIA_VIEW the layout's non-media views,
        // and any other area every view. The click and creative lists are the same list in each
        // case.
        switch (area) {
            case CALL_TO_ACTION:
                clickViewList = new ArrayList<>();
                clickViewList.add(layout.getCallToAction());
                creativeViewList = clickViewList;
                break;
            case NON_MEDIA_VIEW:
                clickViewList = layout.getNonMediaViewList();
                // The root is removed because it is passed separately as the container.
                clickViewList.remove(layout.getRootLayout());
                creativeViewList = clickViewList;
                break;
            default:
                clickViewList = layout.getAllViewList();
                clickViewList.remove(layout.getRootLayout());
                creativeViewList = clickViewList;
                break;
        }
        feedAd.registerViewForInteraction(layout.getRootLayout(), clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Both click callbacks report onAdClicked, so a click is reported whichever of the
                // two the SDK invokes.
                if (ad != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    // Keys on the captured feedAd rather than the callback's ad, so repeated
                    // onAdShow calls for the same ad report shown only once.
                    int feedHashCode = feedAd.hashCode();
                    if (!mHasReportShownCode.contains(feedHashCode)) {
                        mHasReportShownCode.add(feedHashCode);
                        getAdListener().onAdShown();
                    }
                }
            }
        });
    }

    private void updateCallToAction(TextView callToAction, String text) {
        // Skips quietly when the layout has no call-to-action view.
        if (callToAction != null) {
            callToAction.setText(text);
        }
    }

    @Override
    public void destroy() {
        // Only drops the kept download listeners; the ad list and the reported-shown hashes stay
        // as they are.
        mDownloadListenerList.clear();
    }

}
