/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAdView;

/**
 * The index-th native, feed or draw ad of a load. Its image mode cycles through large (3), video
 * (5), group (4), small (2) and vertical (16); every second one is an app download (interaction
 * type 4). Registered with the app's views, it reports its first show and their clicks.
 */
class StandInNativeAd implements TTDrawFeedAd {
    private static final int[] IMAGE_MODES = {3, 5, 4, 2, 16};

    private final Context context;
    private final String codeId;
    private final int index;
    private View videoView;

    StandInNativeAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.codeId = slot.codeId;
        this.index = index;
    }

    @Override
    public String getTitle() {
        return "Toutiao ad " + (index + 1) + " of " + codeId;
    }

    @Override
    public String getDescription() {
        return "Description of Toutiao ad " + (index + 1);
    }

    @Override
    public String getButtonText() {
        return getInteractionType() == 4 ? "" : "Learn more";
    }

    @Override
    public String getSource() {
        return "Toutiao";
    }

    @Override
    public int getAppScore() {
        return 4;
    }

    @Override
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    @Override
    public TTImage getIcon() {
        return new TTImage(StandInAdNative.imageUrl(codeId, "icon"));
    }

    @Override
    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        for (int i = 0; i < (getImageMode() == 4 ? 3 : 1); i++) {
            images.add(new TTImage(StandInAdNative.imageUrl(codeId, "image" + index + "_" + i)));
        }
        return images;
    }

    @Override
    public int getImageMode() {
        return IMAGE_MODES[index % IMAGE_MODES.length];
    }

    @Override
    public int getInteractionType() {
        return index % 2 == 1 ? 4 : 3;
    }

    /**
     * The view a video ad plays in.
     */
    @Override
    public View getAdView() {
        if (videoView == null) {
            videoView = new StandInAdView(context, "Toutiao video " + codeId, null);
        }
        return videoView;
    }

    @Override
    public void setDownloadListener(final TTAppDownloadListener listener) {
        // Only ever reports idle, once, in this stub; the SDK goes on to report download progress
        // and install.
        StandInAdNative.MAIN.post(listener::onIdle);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        StandInAdView.watchFirstShow(container, () -> listener.onAdShow(this));
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
    }
}
