/*
 * Adapts a Toutiao self-rendered native ad to the SDK's NativeAdLayout. The constructor prepares
 * the SDK, the ad slot and a load listener. loadAd requests one ad, and the listener keeps the
 * first ad in mAd and reports loaded or failed. After a successful load, getAdView fills the
 * layout's text, icon, ad-choices logo and media according to the feed type. It also relabels the
 * call-to-action view as download state changes, and registers the clickable views so clicks and
 * shows reach the AdListener.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.os.Build;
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

public class ToutiaoCustomNative extends ToutiaoBaseNative {

    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    /**
     * Set only by onNativeAdLoad; getFeedType returns null while it is unset, and getAdView and
     * every image helper below read it.
     */
    private TTNativeAd mAd;
    private TTAdNative.NativeAdListener mAdListener;
    private TTAppDownloadListener mDownloadListener;
    /**
     * Reset by each getAdView so onAdShow forwards at most one show per binding, even if the SDK
     * reports several.
     */
    private boolean mHasReportShow;

    /**
     * Remembered from the latest getAdView so download callbacks, which arrive later, can relabel
     * the button through updateCallToAction.
     */
    private TextView mCallToActionTextView;

    public ToutiaoCustomNative(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);

        ToutiaoHelper.init(context, lineItem.getServerExtras());

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Requests exactly one ad for the code id carried in the line item's server extras; the
        // same slot is reused by every loadAd.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();

        // Created once here and passed to every loadAd call, so each successful load overwrites
        // mAd.
        this.mAdListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list is reported as an internal error rather than a success with
                // no ad.
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("List Is Empty"));
                    return;
                }
                // Only the first ad is used even if the SDK returns more.
                TTNativeAd ad = list.get(0);
                if (ad == null) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Ad Is Null"));
                    return;
                }
                mAd = ad;
                getAdListener().onAdLoaded();
            }
        };
    }

    @Override
    public void loadAd() {
        mTTAdNative.loadNativeAd(mAdSlot, mAdListener);
    }

    @Override
    public FeedType getFeedType() {
        return mAd == null ? null : transform(mAd.getImageMode());
    }

    @Override
    public View getAdView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        // Clears the show flag so a fresh binding can report its own impression.
        mHasReportShow = false;

        nativeAdLayout.setTitle(mAd.getTitle());
        nativeAdLayout.setBody(mAd.getDescription());
        // When the SDK gives no button text, a fixed fallback label is chosen: one for
        // download-type ads (interaction type 4) and another for all others.
        String callToAction = mAd.getButtonText();
        if (TextUtils.isEmpty(callToAction)) {
            callToAction = isDownloadType(mAd) ? "打开应用" : "查看详情";
        }
        nativeAdLayout.setCallToAction(callToAction);
        // Read back from the layout after setting it, so later download-state updates change the
        // view actually shown.
        mCallToActionTextView = nativeAdLayout.getCallToAction();
        nativeAdLayout.setAdvertiser(mAd.getSource());
        nativeAdLayout.setRating(mAd.getAppScore());

        ViewGroup adChoicesLayout = nativeAdLayout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams layoutParams = adChoicesLayout.getLayoutParams();
            // Both dimensions must be non-positive (0, WRAP_CONTENT -2 or MATCH_PARENT -1) for the
            // default to apply; e.g. a width of 40px with height WRAP_CONTENT keeps the caller's
            // size.
            if (layoutParams.width <= 0 && layoutParams.height <= 0) {// No setting size
                Context context = nativeAdLayout.getRootLayout().getContext();
                // Gives the logo container a 26dp square, converted to pixels for this screen
                // density.
                layoutParams.width = ScreenUtil.dip2px(context, 26);
                layoutParams.height = ScreenUtil.dip2px(context, 26);
                adChoicesLayout.setLayoutParams(layoutParams);
            }
        }
        nativeAdLayout.setAdChoices(mAd.getAdLogo());

        setIcon(nativeAdLayout);

        FeedType feedType = getFeedType();
        // The three single-image types all show the first listed image; GROUP_IMAGE builds a row
        // of images, VIDEO uses the SDK's own view, and any other feed type leaves the media slot
        // unset.
        switch (feedType) {
            case SMALL_IMAGE:
                setImage(nativeAdLayout);
                break;
            case LARGE_IMAGE:
                setImage(nativeAdLayout);
                break;
            case SMALL_IMAGE_VERTICAL:
                setImage(nativeAdLayout);
                break;
            case GROUP_IMAGE:
                setGroupImage(nativeAdLayout);
                break;
            case VIDEO:
                nativeAdLayout.setMediaView(mAd.getAdView());
                break;
        }

        LogUtil.d(TAG, "InteractionType: " + mAd.getInteractionType());
        // Download listener is attached only for download-type ads; each state callback swaps the
        // call-to-action text for a fixed label matching that state.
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

        List<View> clickViews;
        List<View> creativeViews;

        // Each branch uses one list for both click and creative views, so both SDK click callbacks
        // lead to the same onAdClicked.
        switch (interactionArea) {
            case CALL_TO_ACTION:
                clickViews = new ArrayList<>();
                clickViews.add(nativeAdLayout.getCallToAction());
                creativeViews = clickViews;
                break;
            case NON_MEDIA_VIEW:
                clickViews = nativeAdLayout.getNonMediaViewList();
                // The root layout is handed to the SDK separately as the container argument, so it
                // is removed from the clickable list.
                clickViews.remove(nativeAdLayout.getRootLayout());
                creativeViews = clickViews;
                break;
            default:// any other area: all views
                clickViews = nativeAdLayout.getAllViewList();
                clickViews.remove(nativeAdLayout.getRootLayout());
                creativeViews = clickViews;
                break;
        }

        // Registration must come after the views are filled in, since the lists passed here are
        // taken from the populated layout.
        mAd.registerViewForInteraction(nativeAdLayout.getRootLayout(),
                clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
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
                        // The flag limits forwarding to the first show after getAdView; later
                        // shows for the same binding are dropped.
                        if (ttNativeAd != null && !mHasReportShow) {
                            mHasReportShow = true;
                            getAdListener().onAdShown();
                        }
                    }
                });

        return nativeAdLayout.getRootLayout();
    }

    private boolean isDownloadType(TTNativeAd ad) {
        // Interaction type 4 is the only value treated as a download ad here.
        return ad.getInteractionType() == 4;
    }

    private void setImage(NativeAdLayout adLayout) {
        // With no images the media slot is left untouched; an invalid first image is also skipped
        // rather than trying later ones.
        if (mAd.getImageList() == null || mAd.getImageList().isEmpty()) {
            return;
        }
        TTImage image = mAd.getImageList().get(0);
        if (image != null && image.isValid()) {
            adLayout.setMedia(image.getImageUrl());
        }
    }

    private void setIcon(NativeAdLayout adLayout) {
        TTImage icon = mAd.getIcon();
        if (icon != null && icon.isValid()) {
            adLayout.setIcon(icon.getImageUrl());
        }
    }

    private void setGroupImage(NativeAdLayout adLayout) {
        // Lays the group images out side by side in a horizontal row that replaces the layout's
        // media view.
        Context context = adLayout.getRootLayout().getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Weight sum 3 with weight 1 and zero width per child gives each of three images one third
        // of the row.
        linearLayout.setWeightSum(3);
        // One ImageView is added per listed image; beyond index 2 generateLayoutParams adds no
        // margins.
        for (int i = 0; i < mAd.getImageList().size(); i++) {
            ImageView imageView = generateImageView(context, mAd.getImageList().get(i).getImageUrl());
            LinearLayout.LayoutParams layoutParams = generateLayoutParams(context, i);
            linearLayout.addView(imageView, layoutParams);
        }
        adLayout.setMediaView(linearLayout);
    }

    private ImageView generateImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Image loading is delegated to NativeAdLayout's shared loader, which fills the view from
        // the URL.
        NativeAdLayout.loadImage(url, imageView);
        return imageView;
    }

    private LinearLayout.LayoutParams generateLayoutParams(Context context, int index) {
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Margins leave a gap between neighbours only: for three images, the first gets 4dp on its
        // right, the middle 4dp on both sides and the last 4dp on its left, so each gap totals
        // 8dp.
        if (index == 0) {
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            // Start/end margins exist only from API 17, so the left/right margins are also set for
            // older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (index == 1) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if (index == 2) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
            }

        }
        return layoutParams;
    }

    @Override
    public void destroy() {

    }

    /**
     * Maps the SDK image mode to a feed type; unlisted modes are treated as a large image.
     */
    private FeedType transform(int imageMode) {
        // Example: image mode 16 maps to SMALL_IMAGE_VERTICAL, so getAdView shows the first image
        // through setImage, while mode 4 maps to GROUP_IMAGE and builds the image row.
        switch (imageMode) {
            case 2:
                return FeedType.SMALL_IMAGE;
            case 16:
                return FeedType.SMALL_IMAGE_VERTICAL;

            case 3:
                return FeedType.LARGE_IMAGE;
            case 4:
                return FeedType.GROUP_IMAGE;
            case 5:
                return FeedType.VIDEO;
            default:
                return FeedType.LARGE_IMAGE;
        }
    }

    private void updateCallToAction(String value) {
        // Stays null until getAdView has run, so a download callback arriving earlier changes
        // nothing.
        if (mCallToActionTextView != null) {
            mCallToActionTextView.setText(value);
        }
    }
}
