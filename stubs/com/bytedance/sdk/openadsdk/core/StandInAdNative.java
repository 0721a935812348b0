/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

/**
 * How the stand-in answers: every load answers on the main looper with ads made from its AdSlot
 * (code id, count, size), video ads report cached right after they load, and a load with an empty
 * code id answers with error 40006. Ad views are standin.StandInAdViews; full-screen ads show one
 * in a Dialog.
 */
public class StandInAdNative implements TTAdNative {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public StandInAdNative(Context context) {
        this.context = context;
    }

    /**
     * An image of an ad, served by the platform's stand-in.
     */
    static String imageUrl(String codeId, String name) {
        return "http://cdn.toutiao.example/" + codeId + "/" + name + ".png";
    }

    private static void answer(final AdSlot slot, final ErrorListener listener, final Runnable load) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(40006, "code id is empty");
            } else {
                load.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends TTNativeAd> List<T> natives(AdSlot slot) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) {
            ads.add((T) new StandInNativeAd(context, slot, i));
        }
        return ads;
    }

    @Override
    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        answer(slot, listener, () -> listener.onBannerAdLoad(new StandInBannerAd(context, slot)));
    }

    @Override
    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        answer(slot, listener, () -> listener.onInteractionAdLoad(new StandInFullScreenAd(slot, false)));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, listener, () -> {
            listener.onFullScreenVideoAdLoad(new StandInFullScreenAd(slot, true));
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new StandInFullScreenAd(slot, true));
            listener.onRewardVideoCached();
        });
    }

    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        answer(slot, listener, () -> listener.onSplashAdLoad(new StandInSplashAd(context, slot)));
    }

    @Override
    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        answer(slot, listener, () -> listener.onNativeAdLoad(this.<TTNativeAd>natives(slot)));
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new StandInExpressAd(context, slot, i));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(slot, listener, () -> listener.onFeedAdLoad(this.<TTFeedAd>natives(slot)));
    }

    @Override
    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        answer(slot, listener, () -> listener.onDrawFeedAdLoad(this.<TTDrawFeedAd>natives(slot)));
    }
}
