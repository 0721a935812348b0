/*
 * Adapts one Toutiao native ad to the mediation layer's NativeAdLayout in two steps. First, loadAd
 * requests an ad with the slot built in the constructor, and the load listener stores the first
 * returned ad in mAd before reporting onAdLoaded. Then getAdView reads mAd to fill the layout's
 * text, rating, ad-choices logo, icon and media. It picks the media by the FeedType derived from
 * the ad's image mode and registers the clickable views. For ads of interaction type 4 it also
 * attaches a download listener, which later relabels the call-to-action through the TextView
 * captured during getAdView.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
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
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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

/**
 * Toutiao Interstitial Native Ad Adapter
 */
public class ToutiaoInterstitialNative extends ToutiaoBaseNative {

    /**
     * Request settings built once in the constructor and reused by every loadAd call, asking for
     * images of 1080 by 1920.
     */
    private AdSlot mAdSlot;
    private TTAdNative mTTAdNative;
    /**
     * Set only by a successful load and overwritten by each later one; while it is null,
     * getFeedType returns null.
     */
    private TTNativeAd mAd;

    /**
     * Captured in getAdView so that download callbacks arriving later can relabel the button;
     * while it is null, updateCallToAction does nothing.
     */
    private TextView mCallToActionTextView;

    private TTAdNative.NativeAdListener mAdListener;
    /**
     * Reset on each getAdView so that onAdShow reports onAdShown at most once per built view.
     */
    private boolean mHasReportShow;
    private TTAppDownloadListener mDownloadListener;

    public ToutiaoInterstitialNative(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        // The helper is initialised with the line item's server extras before the ad manager is
        // used, and the slot's code id is read from the same extras.
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setNativeAdType(2)
                .build();

        mAdListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // A null or empty list is reported as an internal load failure instead of a
                // success with no ad.
                if (ads == null || ads.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("List Is Empty"));
                    return;
                }

                // Only the first ad is used; any further ads in the list are ignored.
                TTNativeAd ad = ads.get(0);
                if (ad == null) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Ad Is Null"));
                } else {
                    mAd = ad;
                    getAdListener().onAdLoaded();
                }
            }
        };
    }

    @Override
    public void loadAd() {
        mTTAdNative.loadNativeAd(mAdSlot, mAdListener);
    }

    /**
     * Maps image mode 2 to SMALL_IMAGE, 3 to LARGE_IMAGE, 4 to GROUP_IMAGE, 5 to VIDEO and 16 to
     * SMALL_IMAGE_VERTICAL; any other mode, for example 7, falls back to LARGE_IMAGE.
     */
    @Override
    public FeedType getFeedType() {
        FeedType feedType = null;
        if (mAd != null) {
            switch (mAd.getImageMode()) {
                case 2:
                    feedType = FeedType.SMALL_IMAGE;
                    break;
                case 3:
                    feedType = FeedType.LARGE_IMAGE;
                    break;
                case 4:
                    feedType = FeedType.GROUP_IMAGE;
                    break;
                case 5:
                    feedType = FeedType.VIDEO;
                    break;
                case 16:
                    feedType = FeedType.SMALL_IMAGE_VERTICAL;
                    break;
                default:
                    feedType = FeedType.LARGE_IMAGE;
                    break;
            }
        }
        return feedType;
    }

    /**
     * Interaction type 4 is the only value treated as a download here; it decides both the
     * fallback button label and whether a download listener is attached.
     */
    private boolean isDownloadType(TTNativeAd ad) {
        return ad.getInteractionType() == 4;
    }

    @Override
    public View getAdView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        // Cleared first so that a rebuilt view reports its own impression.
        mHasReportShow = false;

        nativeAdLayout.setTitle(mAd.getTitle());
        nativeAdLayout.setBody(mAd.getDescription());

        String callToActionString = mAd.getButtonText();
        // When the ad supplies no button text, a fallback label is chosen by whether the ad is a
        // download type.
        if (TextUtils.isEmpty(callToActionString)) {
            if (isDownloadType(mAd)) {
                callToActionString = "打开应用";
            } else {
                callToActionString = "查看详情";
            }
        }
        nativeAdLayout.setCallToAction(callToActionString);
        mCallToActionTextView = nativeAdLayout.getCallToAction();

        nativeAdLayout.setAdvertiser(mAd.getSource());
        nativeAdLayout.setRating(mAd.getAppScore());

        ViewGroup adChoicesLayout = nativeAdLayout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams layoutParams = adChoicesLayout.getLayoutParams();
            // A 26dp square is applied only when both dimensions are zero or negative, for example
            // WRAP_CONTENT (-2) or MATCH_PARENT (-1); if either dimension is positive, the
            // layout's own size is kept.
            if ((layoutParams.width <= 0) && (layoutParams.height <= 0)) {
                Context context = nativeAdLayout.getRootLayout().getContext();
                layoutParams.width = ScreenUtil.dip2px(context, 26.0f);
                layoutParams.height = ScreenUtil.dip2px(context, 26.0f);
                adChoicesLayout.setLayoutParams(layoutParams);
            }
        }
        nativeAdLayout.setAdChoices(mAd.getAdLogo());

        setIcon(nativeAdLayout);

        // SMALL_IMAGE, SMALL_IMAGE_VERTICAL and LARGE_IMAGE all show the first valid image,
        // GROUP_IMAGE builds a row of images, and VIDEO hands the SDK's own ad view to the layout
        // as the media view.
        FeedType feedType = getFeedType();
        switch (feedType) {
            case SMALL_IMAGE:
                setImage(nativeAdLayout);
                break;
            case SMALL_IMAGE_VERTICAL:
                setImage(nativeAdLayout);
                break;
            case LARGE_IMAGE:
                setImage(nativeAdLayout);
                break;
            case GROUP_IMAGE:
                setGroupImage(nativeAdLayout);
                break;
            case VIDEO:
                nativeAdLayout.setMediaView(mAd.getAdView());
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "InteractionType: " + mAd.getInteractionType());
        // Each download callback sets its own button label, so the call-to-action follows the
        // download through idle, active, paused, failed, finished and installed.
        if (isDownloadType(mAd)) {
            mDownloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtil.d(TAG, "DownloadListener: onIdle");
                    updateCallToAction("开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadActive");
                    updateCallToAction("下载中");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadPaused");
                    updateCallToAction("下载暂停");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadFailed");
                    updateCallToAction("重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onDownloadFinished");
                    updateCallToAction("点击安装");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener: onInstalled");
                    updateCallToAction("点击打开");
                }
            };
            mAd.setDownloadListener(mDownloadListener);
        }

        // The default case takes every view of the layout, NON_MEDIA_VIEW takes the layout's
        // non-media list, and CALL_TO_ACTION takes only the button; the root is removed from the
        // first two lists so it is not registered among the click views.
        List<View> clickViews = null;
        switch (interactionArea) {
            default:
                clickViews = nativeAdLayout.getAllViewList();
                clickViews.remove(nativeAdLayout.getRootLayout());
                break;
            case NON_MEDIA_VIEW:
                clickViews = nativeAdLayout.getNonMediaViewList();
                clickViews.remove(nativeAdLayout.getRootLayout());
                break;
            case CALL_TO_ACTION:
                clickViews = new ArrayList<>();
                clickViews.add(nativeAdLayout.getCallToAction());
                break;
        }

        // The same list is passed as both the click views and the creative views, and both click
        // callbacks report a single onAdClicked to the mediation listener.
        mAd.registerViewForInteraction(nativeAdLayout.getRootLayout(), clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                // The flag keeps repeated onAdShow callbacks from reporting more than one
                // onAdShown per getAdView call.
                if (ttNativeAd != null && !mHasReportShow) {
                    mHasReportShow = true;
                    getAdListener().onAdShown();
                }
            }
        });

        return nativeAdLayout.getRootLayout();
    }

    @Override
    public void destroy() {
    }

    /**
     * Uses only the first image, and only if it is non-null and valid; otherwise the layout's
     * media is left unset.
     */
    private void setImage(NativeAdLayout nativeAdLayout) {
        List<TTImage> images = mAd.getImageList();
        if (images != null && !images.isEmpty()) {
            TTImage image = images.get(0);
            if (image != null && image.isValid()) {
                nativeAdLayout.setMedia(image.getImageUrl());
            }
        }
    }

    /**
     * The icon is set only when present and valid; otherwise the layout's icon is left unchanged.
     */
    private void setIcon(NativeAdLayout nativeAdLayout) {
        TTImage icon = mAd.getIcon();
        if (icon != null && icon.isValid()) {
            nativeAdLayout.setIcon(icon.getImageUrl());
        }
    }

    /**
     * Builds a centred horizontal row with weight sum 3 and adds one weight-1 ImageView per image
     * in the ad's list, then installs the row as the media view; with three images, each takes a
     * third of the width.
     */
    private void setGroupImage(NativeAdLayout nativeAdLayout) {
        Context context = nativeAdLayout.getRootLayout().getContext();
        LinearLayout mediaView = new LinearLayout(context);
        mediaView.setOrientation(LinearLayout.HORIZONTAL);
        mediaView.setGravity(Gravity.CENTER);
        mediaView.setWeightSum(3);
        for (int i = 0; i < mAd.getImageList().size(); i++) {
            ImageView imageView = generateImageView(context, mAd.getImageList().get(i).getImageUrl());
            LinearLayout.LayoutParams layoutParams = generateLayoutParams(context, i);
            mediaView.addView(imageView, layoutParams);
        }
        nativeAdLayout.setMediaView(mediaView);
    }

    private ImageView generateImageView(Context context, String imageUrl) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NativeAdLayout.loadImage(imageUrl, imageView);
        return imageView;
    }

    /**
     * A width of 0 with weight 1 lets the row's weight share decide the width. Index 0 gets a 4dp
     * right/end margin, 1 gets margins on both sides, 2 gets a left/start margin, and any other
     * index gets none. The start/end setters are called only on API 17 and above.
     */
    private LinearLayout.LayoutParams generateLayoutParams(Context context, int index) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        if (0 == index) {
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (1 == index) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (2 == index) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
            }
        }
        return layoutParams;
    }

    /**
     * Called from the download callbacks; it has no effect until getAdView has captured the
     * button.
     */
    private void updateCallToAction(String callToAction) {
        if (mCallToActionTextView != null) {
            mCallToActionTextView.setText(callToAction);
        }
    }
}
