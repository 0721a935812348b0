/*
 * Adapts a native media ad SDK to the feed-list interface: loadAd requests a batch, and the SDK
 * listener built in the constructor stores the returned ads, gives each a fresh ADDataInfo,
 * preloads video ads and reports the load result. getFeedList wraps the stored ads as Feed
 * objects, getFeedType classifies each one, and getView fills a NativeAdLayout, builds the media
 * area and wires impression, visibility and click tracking. Per-ad view state lives in
 * mAdDataInfoMap and is shared between getView, the SDK callbacks and the video listener. Playback
 * starts only once the video has downloaded and the view is visible, whichever of the two happens
 * last.
 */
package com.we.sdk.mediation.feedlist;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.interaction.ImpressionListener;
import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDTNativeFeedList extends GDTBaseFeedList<NativeMediaADData> {

    /**
     * Guards the swap of mADDataList in onADLoaded against the iteration in getFeedList.
     */
    private final Object mLock = new Object();
    /**
     * One entry per ad of a loaded batch, created in onADLoaded; getView, bindMediaView and the
     * callbacks call get() on it and dereference the result, so they expect the ad to come from a
     * loaded batch. destroy empties it.
     */
    private Map<NativeMediaADData, ADDataInfo> mAdDataInfoMap = new HashMap<>();
    private List<NativeMediaADData> mADDataList;
    private NativeMediaAD mNativeMediaAD;

    public GDTNativeFeedList(final Context context, final ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        // The app id and position id are read from the line item's server extras, and the
        // anonymous listener receives both batch-level load results and per-ad events.
        mNativeMediaAD = new NativeMediaAD(context, GDTHelper.getAppId(lineItem.getServerExtras()),
                GDTHelper.getPosId(lineItem.getServerExtras()), new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> list) {
                // A null or empty batch is reported as a load failure, so onAdLoaded is only
                // reached with at least one ad stored.
                if (list == null || list.isEmpty()) {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onADLoaded But list is empty or null"));
                    return;
                }
                synchronized (mLock) {
                    if (mADDataList != null) {
                        mADDataList.clear();
                    }

                    mADDataList = list;

                    for (NativeMediaADData adData : mADDataList) {
                        mAdDataInfoMap.put(adData, new ADDataInfo());
                        // pattern type 2 is a video ad
                        if (adData.getAdPatternType() == 2) {
                            // Once the video finishes downloading, the SDK calls onADVideoLoaded,
                            // which binds the media view.
                            adData.preLoadVideo();
                        }
                    }
                }
                // The listener is notified after the lock is released, when the map and list are
                // already filled.
                getAdListener().onAdLoaded();
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
            }

            @Override
            public void onADStatusChanged(NativeMediaADData adData) {
                // Events for ads outside the current batch are ignored.
                if (adData == null || !mADDataList.contains(adData)) {
                    return;
                }

                // The label is refreshed only after getView has stored this ad's call-to-action
                // view. For example, an app ad whose status moves from 0 to 4 has its button
                // switched from the status-0 label to the status-4 label.
                TextView textView = mAdDataInfoMap.get(adData).mCallToActionTextView;
                if (textView != null) {
                    textView.setText(getCallToAction(adData));
                }
            }

            @Override
            public void onADExposure(NativeMediaADData adData) {
                LogUtil.d(TAG, "onADExposure");
            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onADVideoLoaded(final NativeMediaADData adData) {
                LogUtil.d(TAG, "onADVideoLoaded-Downloaded");
                if (adData == null || !mADDataList.contains(adData)) {
                    return;
                }
                LogUtil.d(TAG, "bindMediaView");
                // This flag gates play() in onImpression and onVisible, and stop() in onHiden and
                // destroy.
                mAdDataInfoMap.get(adData).mHasDownloadedSuccess = true;

                bindMediaView(context, adData);
            }

            @Override
            public void onADError(NativeMediaADData adData, com.qq.e.comm.util.AdError adError) {
                LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
            }
        });
        // Clicks open in the system browser, and app downloads start without a confirmation step.
        mNativeMediaAD.setBrowserType(BrowserType.Sys);
        mNativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
    }

    private void bindMediaView(final Context context, final NativeMediaADData adData) {
        // Only pattern type 2 ads are bound to a media view, matching how getFeedType maps them to
        // VIDEO.
        if (adData == null || adData.getAdPatternType() != 2) {
            return;
        }
        // getMediaView creates the view lazily and then returns the same instance, so this binds
        // the MediaView that getView puts in the video frame, whichever of the two runs first.
        adData.bindView(mAdDataInfoMap.get(adData).getMediaView(context), true);

        // If the ad became visible before the download finished, onVisible skipped playback, so
        // playback starts here instead.
        if (mAdDataInfoMap.get(adData).mVisible) {
            LogUtil.d(TAG, "play");
            adData.play();
        }

        adData.setMediaListener(new MediaListener() {
            @Override
            public void onVideoReady(long videoDuration) {
                LogUtil.d(TAG, "onVideoReady, videoDuration = " + videoDuration);
            }

            @Override
            public void onVideoStart() {
                // Removes the cover image that getView stacked over the video, so the playing
                // video shows through.
                mAdDataInfoMap.get(adData).hideVideoImage();
                LogUtil.i(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                LogUtil.i(TAG, "onVideoPause");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.i(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError(com.qq.e.comm.util.AdError adError) {
                LogUtil.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onReplayButtonClicked() {
                LogUtil.i(TAG, "onReplayButtonClicked");
            }

            @Override
            public void onADButtonClicked() {
                LogUtil.i(TAG, "onADButtonClicked");
            }

            @Override
            public void onFullScreenChanged(boolean inFullScreen) {
                LogUtil.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
            }
        });
    }

    /**
     * Picks the button label: non-app ads, and app ads whose status is not one of the six listed
     * codes, keep the default label set on the next line.
     */
    private String getCallToAction(NativeMediaADData data) {
        String callToAction = "查看详情";
        if (data.isAPP()) {
            switch (data.getAPPStatus()) {
                case 0:
                    callToAction = "下载应用";
                    break;
                case 1:
                    callToAction = "打开应用";
                    break;
                case 2:
                    callToAction = "更新应用";
                    break;
                case 4:
                    callToAction = "正在下载...";
                    break;
                case 8:
                    callToAction = "安装应用";
                    break;
                case 16:
                    callToAction = "下载失败，重新下载";
                    break;
            }
        }

        return callToAction;
    }

    @Override
    public void loadAd(int adCount) {
        // The count is passed straight to the SDK, and results arrive later through the
        // constructor's listener.
        mNativeMediaAD.loadAD(adCount);
    }

    @Override
    public List<Feed<NativeMediaADData>> getFeedList(GDTFeedList gdtFeedList) {
        // Each Feed pairs the caller's GDTFeedList with one ad from the latest batch, kept in
        // batch order.
        List<Feed<NativeMediaADData>> feeds = new ArrayList<>();
        synchronized (mLock) {
            for (NativeMediaADData nativeMediaADData : mADDataList) {
                feeds.add(new Feed<NativeMediaADData>(gdtFeedList, nativeMediaADData));
            }
        }
        return feeds;
    }

    @Override
    public FeedType getFeedType(@NonNull NativeMediaADData nativeMediaADData) {
        FeedType type = FeedType.UNKNOWN;
        switch (nativeMediaADData.getAdPatternType()) {
            case 1:
                type = FeedType.LARGE_IMAGE;
                break;
            case 2:
                type = FeedType.VIDEO;
                break;
            case 3:
                type = FeedType.GROUP_IMAGE;
                break;
            case 4:
                type = FeedType.SMALL_IMAGE;
                break;
        }
        return type;
    }

    @Override
    public View getView(@NonNull final NativeMediaADData nativeMediaADData, FeedType feedType, NativeAdLayout layout, InteractionArea area) {
        layout.setTitle(nativeMediaADData.getTitle());
        layout.setBody(nativeMediaADData.getDesc());
        layout.setPrice(nativeMediaADData.getAPPPrice());
        layout.setRating(nativeMediaADData.getAPPScore());
        layout.setCallToAction(getCallToAction(nativeMediaADData));
        layout.setIcon(nativeMediaADData.getIconUrl());

        // onADStatusChanged later relabels this view when the app status changes.
        mAdDataInfoMap.get(nativeMediaADData).mCallToActionTextView = layout.getCallToAction();

        Context context = layout.getRootLayout().getContext();
        boolean isVideo = false;
        switch (feedType) {
            case LARGE_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_2IMAGE_2TEXT");
                layout.setMedia(nativeMediaADData.getImgUrl());
                break;
            case SMALL_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_1IMAGE_2TEXT");
                layout.setMedia(nativeMediaADData.getImgUrl());
                break;
            case GROUP_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_3IMAGE");
                // Three children of weight 1 under a weight sum of 3 each take one third of the
                // width, with gaps set by generateLayoutParams.
                LinearLayout mediaViewLayout = new LinearLayout(context);
                mediaViewLayout.setOrientation(LinearLayout.HORIZONTAL);
                mediaViewLayout.setGravity(Gravity.CENTER);
                mediaViewLayout.setWeightSum(3);

                for (int i = 0; i < nativeMediaADData.getImgList().size(); i++) {
                    ImageView imageView = generateImageView(context, nativeMediaADData.getImgList().get(i));
                    mediaViewLayout.addView(imageView, generateLayoutParams(context, i));
                }
                layout.setMediaView(mediaViewLayout);
                break;
            case VIDEO:
                LogUtil.d(TAG, "AdPatternType: NATIVE_VIDEO");
                isVideo = true;
                // The MediaView and a cover image fill the same frame. The cover is added second,
                // so it draws on top until onVideoStart hides it.
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.addView(mAdDataInfoMap.get(nativeMediaADData).getMediaView(context), ADDataInfo.getMediaLayoutParams());

                // cover image shown above the video until playback starts
                ImageView imageView = generateImageView(context, nativeMediaADData.getImgUrl());
                frameLayout.addView(imageView, ADDataInfo.getMediaLayoutParams());
                mAdDataInfoMap.get(nativeMediaADData).mVideoImageView = imageView;
                layout.setMediaView(frameLayout);
                break;
        }

        final boolean realIsVideo = isVideo;
        final InteractionChecker interactionChecker = new InteractionChecker(context);
        // On impression, the exposure is reported to the SDK against the root view, a downloaded
        // video starts playing, and the AdListener is told the ad was shown.
        interactionChecker.checkImpression(layout.getRootLayout(), new ImpressionListener() {
            @Override
            public void onImpression() {
                nativeMediaADData.onExposured(layout.getRootLayout());

                if (mAdDataInfoMap.get(nativeMediaADData).mHasDownloadedSuccess) {
                    LogUtil.d(TAG, "play");
                    nativeMediaADData.play();
                }

                getAdListener().onAdShown();
            }

            @Override
            public void onVisible() {
                // This flag is also read by bindMediaView, which starts playback if the download
                // finishes while the ad is on screen.
                mAdDataInfoMap.get(nativeMediaADData).mVisible = true;
                if (mAdDataInfoMap.get(nativeMediaADData).mHasDownloadedSuccess) {
                    // The isPlaying check keeps repeated visibility events from restarting a video
                    // that is already running.
                    if (!nativeMediaADData.isPlaying()) {
                        LogUtil.d(TAG, "play");
                        nativeMediaADData.play();
                    }
                }

            }

            @Override
            public void onHiden() {
                // Clearing the flag stops bindMediaView from auto-playing after a late download
                // while the ad is off screen.
                mAdDataInfoMap.get(nativeMediaADData).mVisible = false;
                LogUtil.d(TAG, "onVisibilityChange: false");
                if (mAdDataInfoMap.get(nativeMediaADData).mHasDownloadedSuccess) {
                    LogUtil.d(TAG, "not visible");
                    LogUtil.d(TAG, "stop");
                    nativeMediaADData.stop();
                }

            }
        });

        List<View> clickAreaList;
        LogUtil.d(TAG, "getInteractionArea: " + area.name());
        // CALL_TO_ACTION makes only the button clickable. NON_MEDIA_VIEW uses the non-media views,
        // and the default uses every view. Both of those drop the root layout, and the default
        // also drops the media layout for video ads.
        switch (area) {
            case CALL_TO_ACTION:
                clickAreaList = new ArrayList<>();
                clickAreaList.add(layout.getCallToAction());
                break;
            case NON_MEDIA_VIEW:
                clickAreaList = layout.getNonMediaViewList();
                clickAreaList.remove(layout.getRootLayout());
                break;
            default:
                clickAreaList = layout.getAllViewList();
                if (realIsVideo) {
                    clickAreaList.remove(layout.getMediaViewLayout());
                }
                clickAreaList.remove(layout.getRootLayout());
                break;

        }

        // Whichever view is tapped, the click is reported to the SDK with the call-to-action view.
        interactionChecker.checkClick(null, clickAreaList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeMediaADData.onClicked(layout.getCallToAction());
            }
        });
        return layout.getRootLayout();
    }

    private ImageView generateImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NativeAdLayout.loadImage(url, imageView);
        return imageView;
    }

    /**
     * Sets 4dp margins so the three images sit 8dp apart. Position 0 gets a right margin, 1 gets
     * both, and 2 gets a left margin, so there is 4+4=8dp between 0 and 1. On API 17 and later the
     * start/end margins are set too. Positions past 2 get no margins.
     */
    private LinearLayout.LayoutParams generateLayoutParams(Context context, int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        if (position == 0) {
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }

        } else if (position == 1) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }

        } else if (position == 2) {
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
            }

        }
        return layoutParams;
    }

    @Override
    public void destroy() {
        // Stops the videos that were bound and lets the ads go.
        for (Map.Entry<NativeMediaADData, ADDataInfo> entry : mAdDataInfoMap.entrySet()) {
            // Only ads whose video finished downloading were bound and could be playing, so only
            // those are stopped.
            if (entry.getValue().mHasDownloadedSuccess) {
                entry.getKey().stop();
            }
        }
        mAdDataInfoMap.clear();
    }

    /**
     * Mutable view state for one ad, filled from getView, the SDK callbacks and the impression
     * listener.
     */
    private static class ADDataInfo {
        public TextView mCallToActionTextView;
        public boolean mHasDownloadedSuccess;
        public ImageView mVideoImageView;
        public boolean mVisible;
        private MediaView mMediaView;

        /**
         * Returns a new object on each call, because the MediaView and the cover image each need
         * their own layout params.
         */
        public static FrameLayout.LayoutParams getMediaLayoutParams() {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            return layoutParams;
        }

        private void hideVideoImage() {
            if (mVideoImageView != null) {
                mVideoImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Creates at most one MediaView per ad, centred and filling its parent, with the context
         * of the first caller.
         */
        private MediaView getMediaView(Context context) {
            if (mMediaView == null) {
                mMediaView = new MediaView(context);
                mMediaView.setLayoutParams(getMediaLayoutParams());
            }
            return mMediaView;
        }
    }
}
