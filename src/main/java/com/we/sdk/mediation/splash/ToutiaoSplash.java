/*
 * Adapts a TTSplashAd splash to CustomSplash. The first loadAd turns the requested width and
 * height into a size, or picks the preset nearest the screen when either is unusable. It then
 * builds an AdSlot that later loads reuse. The load listener stores the returned TTSplashAd,
 * attaches click, show, skip and time-over forwarding, and then reports loaded. getAdView reads
 * the splash view from that ad, so it needs a finished load.
 */
package com.we.sdk.mediation.splash;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.custom.CustomSplash;
import com.we.sdk.mediation.helper.ToutiaoHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ToutiaoSplash extends CustomSplash {

    private Context mContext;
    private ILineItem mLineItem;
    private TTAdNative mTTAdNative;
    /**
     * Null until onSplashAdLoad runs.
     */
    private TTSplashAd mSplashAd;
    private AdSlot mAdSlot;
    private TTAdNative.SplashAdListener mAdListener;

    public ToutiaoSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        ToutiaoHelper.init(context, lineItem.getServerExtras());
        mContext = context;
        mLineItem = lineItem;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mAdListener = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                getAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }

            @Override
            public void onTimeout() {
                getAdListener().onAdFailedToLoad(AdError.TIMEOUT());
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                mSplashAd = splashAd;
                mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        getAdListener().onAdShown();
                    }

                    @Override
                    public void onAdSkip() {
                        // A skip and the natural end of the countdown both finish the splash and
                        // are reported as a close.
                        getAdListener().onAdClosed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        getAdListener().onAdClosed();
                    }
                });
                // Loaded is reported only after the interaction listener is attached, so events
                // from a shown ad are already forwarded.
                getAdListener().onAdLoaded();
            }
        };
    }

    @Override
    protected void loadAd() {
        // The slot is built once, so size changes after the first load do not affect later
        // requests.
        if (mAdSlot == null) {
            int width = getRealWidth(getWidth());
            int height = getRealHeight(getHeight());
            Size size;
            // A width or height of 0 after conversion means unset, and both must be set to be
            // used; e.g. width -1 with height 0 falls back to getSuitableSize on any screen.
            if (width > 0 && height > 0) {
                size = new Size(width, height);
            } else {
                size = getSuitableSize();
            }
            LogUtil.d(TAG, "Set Or Suitable Size: " + size.mWidth + ", " + size.mHeight);
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(ToutiaoHelper.getCodeId(mLineItem.getServerExtras()))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(size.mWidth, size.mHeight)
                    .build();
        }
        mTTAdNative.loadSplashAd(mAdSlot, mAdListener);
    }

    @Override
    protected View getAdView() {
        return mSplashAd.getSplashView();
    }

    @Override
    protected void destroy() {

    }

    // -1 stands for the full screen width
    private int getRealWidth(int width) {
        // Positive sizes pass through, -1 maps to the screen width, and any other non-positive
        // value becomes 0.
        if (width <= 0) {
            width = (width == -1 ? ScreenUtil.getScreenWidth(mContext) : 0);
        }
        return width;
    }

    // -1 stands for the full screen height
    private int getRealHeight(int height) {
        if (height <= 0) {
            height = (height == -1 ? ScreenUtil.getScreenHeight(mContext) : 0);
        }
        return height;
    }

    private Size getSuitableSize() {
        ArrayList<Size> list = new ArrayList<>();
        list.add(new Size(1080, 1920));
        list.add(new Size(1242, 1863));
        list.add(new Size(1200, 1600));
        list.add(new Size(1280, 1530));
        list.add(new Size(1280, 755));

        // Each preset is scored against the screen size; e.g. a 1080x2340 screen gives 1080x1920 a
        // distance of 420² = 176400 against 1242x1863's 162² + 477² = 253773, and 1080x1920 is the
        // smallest of the five.
        Size target = new Size(ScreenUtil.getScreenWidth(mContext), ScreenUtil.getScreenHeight(mContext));

        // Size does not override equals or hashCode, so lookups match only the same instances,
        // which the second loop reuses from list.
        HashMap<Size, Integer> map = new HashMap<>();

        for (Size size : list) {
            map.put(size, size.getDistance(target));
        }
        Size result = null;
        int minDistance = -1;
        for (Size size : list) {
            int value = map.get(size);
            // minDistance of -1 marks "nothing chosen yet"; distances are never negative, so the
            // first entry always sets it.
            if (minDistance == -1 || value < minDistance) {
                minDistance = value;
                result = size;
            }
        }
        return result;
    }

    public final class Size {

        private int mWidth;
        private int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Squared Euclidean distance; the square root is skipped because only the ordering of
         * distances is used.
         */
        public int getDistance(Size size) {
            int dx = Math.abs(size.mWidth - mWidth);
            int dy = Math.abs(size.mHeight - mHeight);
            return dx * dx + dy * dy;
        }
    }
}
