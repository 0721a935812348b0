/*
 * Adapts the GDT NativeUnifiedAD SDK to this SDK's native layout. The constructor builds the GDT
 * loader with app and position ids taken from the server extras. loadAd starts a request, and the
 * first ad returned is stored in mADData. getFeedType classifies that ad from its pattern type.
 * getAdView fills the layout, builds a media view for that type, and wraps everything in a
 * NativeAdContainer. It then binds the ad to the chosen clickable views and, for video, binds the
 * player. Calls must run in that order, because getFeedType, getAdView and destroy all read
 * mADData.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.we.sdk.core.api.ad.feedlist.FeedType;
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

public class GDTCustom2_0Native extends GDTBaseNative {
    /**
     * The four play constants are arguments to getVideoOption; the network pair and the sound pair
     * each have their own values.
     */
    public static final int PLAY_NETWORK_WIFI = 0;//视频播放策略：WIFI环境下自动播放
    public static final int PLAY_NETWORK_ALWAYS = 1;//视频播放策略：总是自动播放
    public static final int PLAY_SOUND_MUTE = 0;//静音播放
    public static final int PLAY_SOUND_NOT_MUTE = 1;//声音不静音播放
    /**
     * Created lazily by getMediaView and reused across getAdView calls; bindMediaView later plays
     * video into this same instance.
     */
    private MediaView mMediaView;
    private NativeUnifiedAD mUnifiedAD;
    private NativeUnifiedADData mADData;
    /**
     * Cover image placed over the media view for video ads; hidden once playback starts.
     */
    private ImageView mVideoImageView;
    /**
     * Kept so that status changes on an app ad can rewrite the call-to-action label after the view
     * is built.
     */
    private TextView mCallToActionTextView;

    public GDTCustom2_0Native(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        mUnifiedAD = new NativeUnifiedAD(context, GDTHelper.getAppId(lineItem.getServerExtras()), GDTHelper.getPosId(lineItem.getServerExtras()),
                new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        // An empty or null result counts as a failed load, so the listener always
                        // hears exactly one outcome per response.
                        if (list == null || list.isEmpty()) {
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onADLoaded but list is null or empty"));
                            return;
                        }
                        // Only the first ad in the list is used; any others are ignored.
                        NativeUnifiedADData adData = list.get(0);
                        if (adData != null) {
                            mADData = adData;
                            getAdListener().onAdLoaded();
                        } else {
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onADLoaded but NativeUnifiedADData is null"));
                        }
                    }

                    @Override
                    public void onNoAD(com.qq.e.comm.util.AdError adError) {
                        getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
                    }
                });
    }


    @Override
    public void loadAd() {
        // Only one ad is requested, which matches onADLoaded keeping just the first entry.
        mUnifiedAD.loadData(1);
    }

    @Override
    public FeedType getFeedType() {
        // Before a load succeeds there is no ad to classify, so UNKNOWN is returned instead of
        // dereferencing null.
        if (mADData == null) {
            return FeedType.UNKNOWN;
        }
        // Maps the GDT pattern type to a feed type: 1 large image, 2 video, 3 group image, 4 small
        // image, and anything else UNKNOWN. The video check near the end of getAdView uses the
        // same value 2.
        switch (mADData.getAdPatternType()) {
            case 1:
                return FeedType.LARGE_IMAGE;
            case 2:
                return FeedType.VIDEO;
            case 3:
                return FeedType.GROUP_IMAGE;
            case 4:
                return FeedType.SMALL_IMAGE;
        }
        return FeedType.UNKNOWN;
    }

    @Override
    public View getAdView(NativeAdLayout nativeAdLayout,
            InteractionArea area) {
        nativeAdLayout.setTitle(mADData.getTitle());
        nativeAdLayout.setBody(mADData.getDesc());
        nativeAdLayout.setPrice(mADData.getAppPrice());
        nativeAdLayout.setRating(mADData.getAppScore());
        nativeAdLayout.setCallToAction(getCallToAction(mADData));
        nativeAdLayout.setIcon(mADData.getIconUrl());
        // The call-to-action view is cached here so onADStatusChanged can update its text later.
        mCallToActionTextView = nativeAdLayout.getCallToAction();

        Context context = nativeAdLayout.getRootLayout().getContext();
        FeedType feedType = getFeedType();
        switch (feedType) {
            case LARGE_IMAGE:
                LogUtil.d(TAG,"AdPatternType: NATIVE_2IMAGE_2TEXT");
                nativeAdLayout.setMedia(mADData.getImgUrl());
                break;
            case SMALL_IMAGE:
                LogUtil.d(TAG,"AdPatternType: NATIVE_1IMAGE_2TEXT");
                nativeAdLayout.setMedia(mADData.getImgUrl());
                break;
            case GROUP_IMAGE:
                LogUtil.d(TAG, "AdPatternType: NATIVE_3IMAGE");
                // Group images get a horizontal row with weight sum 3, so each image added with
                // weight 1 takes a third of the width.
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);
                imageLayout.setGravity(Gravity.CENTER);
                imageLayout.setWeightSum(3f);
                for (int i = 0; i < mADData.getImgList().size(); i++) {
                    ImageView imageView = generateImageView(context,
                            mADData.getImgList().get(i));
                    imageLayout.addView(imageView, generateLayoutParams(context, i));
                }
                nativeAdLayout.setMediaView(imageLayout);
                break;
            case VIDEO:
                LogUtil.d(TAG,"AdPatternType: NATIVE_VIDEO");
                FrameLayout videoLayout = new FrameLayout(context);
                // The same MediaView is reused, and an Android view can have only one parent, so
                // it is detached from any earlier container before being added again.
                ViewUtil.removeFromParent(getMediaView(context));
                videoLayout.addView(getMediaView(context), getMediaLayoutParams());
                ImageView imageView = generateImageView(context,
                        mADData.getImgUrl());
                // The cover image is added after the MediaView, so it sits on top of it in the
                // FrameLayout until hideVideoImage runs.
                videoLayout.addView(imageView, getMediaLayoutParams());
                mVideoImageView = imageView;
                nativeAdLayout.setMediaView(videoLayout);
                break;
        }

        // 将广告和自定义容器进行绑定，即可触发广告展示样式
        NativeAdContainer container = new NativeAdContainer(context);
        // The root layout goes inside the GDT container because bindAdToView below binds to that
        // container, not to the layout.
        container.addView(nativeAdLayout.getRootLayout());
        List<View> interactionViews;
        // Chooses the views that respond to clicks. NON_MEDIA_VIEW uses the non-media views,
        // CALL_TO_ACTION uses only the button, and the default uses every view. Video ads in the
        // default case leave out the media area so taps reach the player.
        switch (area) {
            case NON_MEDIA_VIEW:
                interactionViews = nativeAdLayout.getNonMediaViewList();
                // The root layout is removed from each list built from the layout, so only its
                // child views are registered.
                interactionViews.remove(nativeAdLayout.getRootLayout());
                break;
            case CALL_TO_ACTION:
                interactionViews = new ArrayList<>();
                interactionViews.add(nativeAdLayout.getCallToAction());
                break;
            default:
                interactionViews = nativeAdLayout.getAllViewList();
                if (feedType == FeedType.VIDEO) {
                    interactionViews.remove(nativeAdLayout.getMediaViewLayout());
                }
                interactionViews.remove(nativeAdLayout.getRootLayout());
                break;
        }
        mADData.bindAdToView(context, container, null,
                interactionViews);
        mADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                getAdListener().onAdShown();
            }

            @Override
            public void onADClicked() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onADError(com.qq.e.comm.util.AdError adError) {
                // Errors raised after binding are forwarded through the load-failure callback,
                // converted by GDTHelper just like onNoAD errors.
                getAdListener().onAdFailedToLoad(GDTHelper.getAdError(adError));
            }

            @Override
            public void onADStatusChanged() {
                if (mCallToActionTextView != null) {
                    // Recomputes the label from the ad's current app status, for example switching
                    // to a download percentage while downloading.
                    mCallToActionTextView.setText(getCallToAction(mADData));
                }
            }
        });

        // 如果是视频广告，自定义设置播放器
        if (mADData.getAdPatternType() == 2) {
            // Video plays automatically on any network and starts muted; false selects the
            // non-detail-page branch, which builds these options.
            VideoOption videoOption = getVideoOption(false,
                    PLAY_NETWORK_ALWAYS, PLAY_SOUND_MUTE);
            // mMediaView is not null here, because pattern type 2 maps to VIDEO, and that branch
            // above already created it through getMediaView.
            mADData.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    LogUtil.d(TAG, "onVideoInit");
                }

                @Override
                public void onVideoLoading() {
                    LogUtil.d(TAG, "onVideoLoading");
                }

                @Override
                public void onVideoReady() {
                    LogUtil.d(TAG, "onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    LogUtil.d(TAG,"onVideoLoaded, videoDuration: " + videoDuration);
                }

                @Override
                public void onVideoStart() {
                    LogUtil.d(TAG, "onVideoStart");
                    // Playback has begun, so the cover image is removed to reveal the video.
                    hideVideoImage();
                }

                @Override
                public void onVideoPause() {
                    LogUtil.d(TAG, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    LogUtil.d(TAG, "onVideoResume");
                }

                @Override
                public void onVideoCompleted() {
                    LogUtil.d(TAG, "onVideoCompleted");
                }

                @Override
                public void onVideoError(com.qq.e.comm.util.AdError adError) {
                    if (adError != null) {
                        LogUtil.d(TAG, "onVideoError, error: " + adError.getErrorCode() + "_" + adError.getErrorMsg());
                    } else {
                        LogUtil.d(TAG, "onVideoError");
                    }
                }
            });
        }
        return container;
    }

    private VideoOption getVideoOption(boolean isDetailPage, int playNetwork, int playSound) {
        // For a detail page no options are built and null is returned.
        if (!isDetailPage) {
            VideoOption.Builder builder = new VideoOption.Builder();
            if (playNetwork == PLAY_NETWORK_WIFI) {
                // The WIFI constant passes the literal policy value 0, while ALWAYS uses the SDK's
                // named constant; any other playNetwork leaves the policy unset.
                builder.setAutoPlayPolicy(0);
            } else if (playNetwork == PLAY_NETWORK_ALWAYS) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            }
            if (playSound == PLAY_SOUND_MUTE) {
                builder.setAutoPlayMuted(true);
            } else if (playSound == PLAY_SOUND_NOT_MUTE) {
                builder.setAutoPlayMuted(false);
            }
            return builder.build();
        } else {
            return null;
        }
    }

    private MediaView getMediaView(Context context) {
        // Lazy creation keeps one MediaView per instance, which is why getAdView detaches it
        // before adding it to a new parent.
        if (null == mMediaView) {
            mMediaView = new MediaView(context);
            mMediaView.setLayoutParams(getMediaLayoutParams());
        }
        return mMediaView;
    }

    private FrameLayout.LayoutParams getMediaLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void hideVideoImage() {
        if (mVideoImageView != null) {
            mVideoImageView.setVisibility(View.GONE);
        }
    }

    private ImageView generateImageView(Context context, String url) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NativeAdLayout.loadImage(url, iv);
        return iv;
    }

    /**
     * Every image gets weight 1 and zero width, so the three share the row equally. Margins of 4dp
     * sit on the inner sides only: index 0 on its right, index 1 on both sides, index 2 on its
     * left. That gives 8dp between neighbours and none at the outer edges; any index past 2 gets
     * no margin.
     */
    private LinearLayout.LayoutParams generateLayoutParams(Context context, int index) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        if (index == 0) {
            lp.rightMargin = ScreenUtil.dip2px(context, 4f);
            // Start and end margins exist from API 17 onward; they are set in addition to left and
            // right so layouts that respect direction get the same spacing.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginEnd(ScreenUtil.dip2px(context, 4f));
            }
        } else if (index == 1) {
            lp.leftMargin = ScreenUtil.dip2px(context, 4f);
            lp.rightMargin = ScreenUtil.dip2px(context, 4f);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(ScreenUtil.dip2px(context, 4f));
                lp.setMarginEnd(ScreenUtil.dip2px(context, 4f));
            }
        } else if (index == 2) {
            lp.leftMargin = ScreenUtil.dip2px(context, 4f);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(ScreenUtil.dip2px(context, 4f));
            }
        }
        return lp;
    }

    /**
     * Picks a label for the call-to-action. Ads that are not apps always get the browse label. For
     * app ads, each known status code has a fixed label, with status 4 showing the download
     * progress, e.g. 37 becomes "37%". Unknown codes fall back to the browse label.
     */
    public String getCallToAction(NativeUnifiedADData adData) {
        String action = "浏览";
        if (!adData.isAppAd()) {
            action = "浏览";
        } else {
            switch (adData.getAppStatus()) {
                case 0:
                    action = "下载";
                    break;
                case 4:
                    action = adData.getProgress() + "%";
                    break;
                case 8:
                    action = "安装";
                    break;
                case 16:
                    action = "下载失败，重新下载";
                    break;
                case 1:
                    action = "启动";
                    break;
                case 2:
                    action = "更新";
                    break;
                default:
                    action = "浏览";
            }
        }

        return action;
    }

    @Override
    public void destroy() {
        // Nothing to release before an ad has loaded.
        if (mADData != null) {
            // Releases the loaded GDT ad data; the MediaView and layouts are left as they are.
            mADData.destroy();
        }
    }
}
