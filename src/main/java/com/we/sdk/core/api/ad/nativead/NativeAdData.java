package com.we.sdk.core.api.ad.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.custom.CustomNative;

/**
 * One native ad of a native ad list, for the app to show.
 */
public class NativeAdData {
    private final CustomNative nativeAd;

    /**
     * Every call delegates to this CustomNative, so it must not be null.
     */
    public NativeAdData(CustomNative nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The ad's view in its layout; the same view on every call.
     */
    public View getView(Context context) {
        return nativeAd.innerGetAdView(context);
    }
}
