/*
 * Adapts a custom-rendered native media ad from the com.qq.e ad SDK to this SDK's native ad
 * contract. loadAd requests one ad, the load callback keeps the first result and starts preloading
 * its video, and getAdView fills the caller's NativeAdLayout with the ad's text, icon and media. A
 * video ad is bound to a cached MediaView once its video download finishes. From then on, the
 * visibility callbacks of an InteractionChecker drive playback through the shared mVisible and
 * mHasDownloadedSuccess flags. Load, click and shown events go to the AdListener held by the base
 * class, and destroy releases the loaded ad data.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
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
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.mediation.helper.GDTHelper;

import java.util.ArrayList;
import java.util.List;

public class GDTCustomNative extends GDTBaseNative {

    /**
     * Requests ads and delivers results to the listener built in the constructor; the same
     * instance is reused by each loadAd call.
     */
    private NativeMediaAD mNativeMediaAD;
    /**
     * The ad being shown, set only when onADLoaded receives a non-null first item; getAdView uses
     * it directly, so it requires a successful load first.
     */
    private NativeMediaADData mADData;
    /**
     * True once the current ad's video has downloaded and onADVideoLoaded has run the bind step;
     * every play and stop call checks it, and loadAd clears it.
     */
    private boolean mHasDownloadedSuccess;
    /**
     * Created lazily by getMediaView and reused by later getAdView calls; loadAd drops it so the
     * next ad gets a fresh view.
     */
    private MediaView mMediaView;
    /**
     * Call-to-action view of the last filled layout, kept so onADStatusChanged can relabel it when
     * the app download state changes.
     */
    private TextView mCallToActionTextView;
    /**
     * Preview image stacked over the video, hidden by hideVideoImage once playback starts.
     */
    private ImageView mVideoImageView;
    /**
     * Whether the impression checker last reported the ad as visible; lets bindMediaView start
     * playback at once if the video finishes downloading while the ad is already on screen.
     */
    private boolean mVisible;

    public GDTCustomNative(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        mNativeMediaAD = new NativeMediaAD(context, GDTHelper.getAppId(lineItem.getServerExtras()), GDTHelper.getPosId(lineItem.getServerExtras()), new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> list) {
                // Only the first ad in a result is used; an empty or null list, or a null first
                // item, falls through to the load failure below.
                if (list != null && !list.isEmpty()) {
                    NativeMediaADData adData = list.get(0);
                    if (adData != null) {
                        mADData = adData;
                        // Starts the video download ahead of display; its completion is expected
                        // in onADVideoLoaded, which binds the player.
                        mADData.preLoadVideo();
                        getAdListener().onAdLoaded();
                        return;
                    }
                }
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onADLoaded But list is empty or null"));
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                // GDTHelper converts the SDK's error into this SDK's AdError before it reaches the
                // listener.
                getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
            }

            @Override
            public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
                // The button is relabelled only for a status change of the ad currently held, and
                // only after getAdView has captured a call-to-action view.
                if(nativeMediaADData != null && nativeMediaADData.equals(mADData) && mCallToActionTextView != null) {
                    mCallToActionTextView.setText(getCallToAction(mADData));
                }
            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {
            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {
                LogUtil.d(TAG, "onADVideoLoaded-Downloaded");
                // Reference comparison ignores callbacks for any earlier ad; the flag is set after
                // the bind step, so the visibility callbacks that check it act only once binding
                // has run.
                if (mADData == nativeMediaADData) {
                    LogUtil.d(TAG, "bindMediaView");
                    bindMediaView(context);
                    mHasDownloadedSuccess = true;
                }
            }

            @Override
            public void onADError(NativeMediaADData nativeMediaADData, com.qq.e.comm.util.AdError adError) {
                LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
            }
        });

        mNativeMediaAD.setBrowserType(BrowserType.Sys);//可选，设置该广告的点击行为
        mNativeMediaAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);//可选
    }

    /**
     * Attaches the cached MediaView as the player for a video ad and plays at once if the ad is
     * already visible; otherwise onVisible or onImpression starts it later. Other pattern types
     * are left untouched.
     */
    private void bindMediaView(Context context) {
        // pattern type 2 is a video ad
        if (mADData != null && mADData.getAdPatternType() == 2) {
            mADData.bindView(getMediaView(context), true);
            if (mVisible) {
                mADData.play();
            }
            // The listener only logs, except that video start hides the preview image so the
            // playing video shows through.
            mADData.setMediaListener(new MediaListener() {
                public void onVideoReady (long videoDuration) {
                    LogUtil.d(TAG, "onVideoReady, videoDuration = " + videoDuration);
                }

                public void onVideoStart () {
                    hideVideoImage();
                    LogUtil.i(TAG, "onVideoStart");
                }

                public void onVideoPause () {
                    LogUtil.i(TAG, "onVideoPause");
                }

                public void onVideoComplete () {
                    LogUtil.i(TAG, "onVideoComplete");
                }

                public void onVideoError(com.qq.e.comm.util.AdError error) {
                    LogUtil.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s",
                            error.getErrorCode(),
                            error.getErrorMsg()));
                }

                public void onReplayButtonClicked() {
                    LogUtil.i(TAG, "onReplayButtonClicked");
                }

                public void onADButtonClicked() {
                    LogUtil.i(TAG, "onADButtonClicked");
                }

                public void onFullScreenChanged (boolean inFullScreen) {
                    LogUtil.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
                }
            });
        }
    }

    @Override
    public void loadAd() {
        // Resets per-ad state before requesting exactly one ad, so flags and the media view of a
        // previous ad don't carry into the next one.
        mHasDownloadedSuccess = false;
        mMediaView = null;
        mVisible = false;
        mNativeMediaAD.loadAD(1);
    }

    /**
     * Returns the same MediaView on every call until loadAd clears it, so the player bound in
     * bindMediaView is the one placed into the layout.
     */
    private MediaView getMediaView(Context context) {
        if (mMediaView == null) {
            mMediaView = new MediaView(context);
            mMediaView.setLayoutParams(getMediaLayoutParams());
        }

        return mMediaView;
    }

    private void hideVideoImage() {
        if (mVideoImageView != null) {
            mVideoImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the SDK pattern type to a feed type; for example, pattern 3 gives GROUP_IMAGE. An
     * unlisted type, or no loaded ad, gives UNKNOWN.
     */
    @Override
    public FeedType getFeedType() {
        if (mADData == null) {
            return FeedType.UNKNOWN;
        }

        FeedType feedType;
        switch (mADData.getAdPatternType()) {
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
                break;
        }

        return feedType;
    }

    /**
     * Fills the layout from the loaded ad, builds a media view suited to the feed type, wires
     * impression and click tracking, and returns the layout's root view.
     */
    @Override
    public View getAdView(final NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        final Context context = nativeAdLayout.getRootLayout().getContext();
        nativeAdLayout.setTitle(mADData.getTitle());
        nativeAdLayout.setBody(mADData.getDesc());
        nativeAdLayout.setPrice(mADData.getAPPPrice());
        nativeAdLayout.setRating(mADData.getAPPScore());
        nativeAdLayout.setCallToAction(getCallToAction(mADData));
        nativeAdLayout.setIcon(mADData.getIconUrl());

        mCallToActionTextView = nativeAdLayout.getCallToAction();

        final FeedType feedType = getFeedType();
        switch (feedType) {
            case LARGE_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_2IMAGE_2TEXT");
                nativeAdLayout.setMedia(mADData.getImgUrl());
                break;
            case SMALL_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_1IMAGE_2TEXT");
                nativeAdLayout.setMedia(mADData.getImgUrl());
                break;
            case GROUP_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_3IMAGE");
                // Images sit side by side in a row with weight sum 3; each child gets weight 1, so
                // three images each take a third of the width.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setWeightSum(3);
                // The index drives the margins in generateLayoutParams; images past the third get
                // no margins.
                for(int i = 0; i < mADData.getImgList().size(); i++) {
                    String url = mADData.getImgList().get(i);
                    linearLayout.addView(generateImageView(context, url), generateLayoutParams(context, i));
                }

                nativeAdLayout.setMediaView(linearLayout);
                break;
            case VIDEO:
                LogUtil.d(TAG, "AdPatternType: NATIVE_VIDEO");
                FrameLayout frameLayout = new FrameLayout(context);
                // An Android view can have only one parent, so the cached MediaView is detached
                // from any earlier container before it is added here.
                ViewUtil.removeFromParent(getMediaView(context));
                frameLayout.addView(getMediaView(context), getMediaLayoutParams()); //视频广告播放容器
                final ImageView videoImageView = generateImageView(context, mADData.getImgUrl()); //预览图
                // Added after the player so the preview draws on top of it until hideVideoImage
                // runs.
                frameLayout.addView(videoImageView, getMediaLayoutParams());
                mVideoImageView = videoImageView;
                nativeAdLayout.setMediaView(frameLayout);
                break;
            default:
                break;
        }

        List<View> clickableViews = new ArrayList<>();
        // Any area other than CALL_TO_ACTION or NON_MEDIA_VIEW takes the default branch. There
        // every layout view is clickable except the root and, for video, the media container, so
        // taps on the player are not reported as ad clicks.
        switch (interactionArea) {
            default:
                clickableViews = nativeAdLayout.getAllViewList();

                if (feedType == FeedType.VIDEO) {
                    clickableViews.remove(nativeAdLayout.getMediaViewLayout());
                }
                clickableViews.remove(nativeAdLayout.getRootLayout());
                break;
            case CALL_TO_ACTION:
                clickableViews.add(nativeAdLayout.getCallToAction());
                break;
            case NON_MEDIA_VIEW:
                clickableViews = nativeAdLayout.getNonMediaViewList();
                clickableViews.remove(nativeAdLayout.getRootLayout());
                break;
        }

        // Impression and visibility callbacks on the root view drive exposure reporting and video
        // playback.
        final InteractionChecker checker = new InteractionChecker(context);
        checker.checkImpression(nativeAdLayout.getRootLayout(), new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                // Exposure is reported to the ad SDK before the host listener hears onAdShown; a
                // video that has already been bound starts playing at first impression.
                mADData.onExposured(nativeAdLayout.getRootLayout());
                if (mHasDownloadedSuccess) {
                    mADData.play();
                }

                getAdListener().onAdShown();
            }

            @Override
            public void onVisible() {
                // Recorded even before the video is ready, so bindMediaView can start playback as
                // soon as it binds.
                mVisible = true;
                // Plays only a downloaded and bound video, and avoids restarting one that is
                // already playing each time visibility is reported.
                if (mHasDownloadedSuccess && !mADData.isPlaying()) {
                    LogUtil.d(TAG, "play");
                    mADData.play();
                }
            }

            @Override
            public void onHiden() {
                // Playback stops whenever the ad leaves the screen, and onVisible restarts it.
                mVisible = false;
                if (mADData != null && mHasDownloadedSuccess) {
                    LogUtil.d(TAG, "not visible");

                    LogUtil.d(TAG, "stop");
                    mADData.stop();

                }
            }
        });

        checker.checkClick(null, clickableViews, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whichever view is tapped, the ad SDK is told the click came from the
                // call-to-action view.
                mADData.onClicked(nativeAdLayout.getCallToAction());
            }
        });

        return nativeAdLayout.getRootLayout();
    }

    /**
     * Returns the button label: a non-app ad keeps the default label, an app ad gets a label
     * matching its reported download or install status, and an unlisted status also keeps the
     * default.
     */
    private String getCallToAction(NativeMediaADData gdtNativeAdData) {
        String callToAction = "查看详情";
        if (gdtNativeAdData.isAPP()) {
            // map the app status reported by the SDK to a button label
            switch (gdtNativeAdData.getAPPStatus()) {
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
                default:
                    break;
            }
        }

        return callToAction;
    }

    /**
     * Fills the parent on both axes and centres the child; the MediaView and the preview image
     * both use it, so they overlap exactly inside the video frame.
     */
    private FrameLayout.LayoutParams getMediaLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Scales the whole image to fit inside the view and leaves URL loading to NativeAdLayout.
     */
    private ImageView generateImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NativeAdLayout.loadImage(url, imageView);
        return imageView;
    }

    /**
     * Builds zero-width, weight-1 params for one slot of the image row, with a 4dp gap on each
     * inner edge. Position 0 gets a right margin, 1 gets both and 2 gets a left margin, so
     * neighbouring images end up 8dp apart; other positions get no margins.
     */
    private LinearLayout.LayoutParams generateLayoutParams(Context context, int currPosition) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        if( currPosition == 0) {
            // left image
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            // Start and end margins exist only from API 17, so older versions rely on the left and
            // right values set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if ( currPosition == 1) {
            // middle image
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            layoutParams.rightMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
                layoutParams.setMarginEnd(ScreenUtil.dip2px(context, 4));
            }
        } else if ( currPosition == 2) {
            // right image
            layoutParams.leftMargin = ScreenUtil.dip2px(context, 4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(ScreenUtil.dip2px(context, 4));
            }
        }

        return layoutParams;
    }

    @Override
    public void destroy() {
        // mADData is null until onADLoaded succeeds.
        if (mADData != null) {
            mADData.destroy();
        }
    }
}
