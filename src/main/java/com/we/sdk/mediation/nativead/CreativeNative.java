/*
 * Wraps an ad whose creative arrives ready-made in the line item's server extras, so nothing is
 * fetched when it loads. The constructor parses the native JSON into a NativeData holder, and
 * loadAd reports success or failure depending on whether that parse happened. getAdView copies the
 * holder's fields into the supplied layout and registers interaction callbacks. On impression and
 * click, those callbacks expand macros in the tracking URLs and send them; the click URL is also
 * opened through UrlHandler.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.InteractionListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.creative.TrackingRequest;
import com.we.sdk.core.internal.creative.url.UrlAction;
import com.we.sdk.core.internal.creative.url.UrlHandler;
import com.we.sdk.mediation.helper.CreativeHelper;

import org.json.JSONObject;

public class CreativeNative extends CustomNative {

    private Context mContext;
    /**
     * Stays null when the server extras hold no native JSON; loadAd then reports a failure and
     * isReady returns false.
     */
    private NativeData mData;

    public CreativeNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        // Parsing happens here in the constructor, so the result is already fixed before loadAd is
        // called.
        JSONObject nativeJson = CreativeHelper.getNativeJson(lineItem.getServerExtras());
        if (nativeJson != null) {
            mData = NativeData.fromJson(nativeJson);
        }
    }

    @Override
    protected void loadAd() {
        // Load is synchronous: the listener is told loaded or failed within this call, based only
        // on what the constructor parsed.
        if (mData != null) {
            getAdListener().onAdLoaded();
        } else {
            getAdListener().onAdFailedToLoad(
                    AdError.INTERNAL_ERROR().appendError("Material Native Json Is Null"));
        }
    }

    @Override
    public boolean isReady() {
        return mData != null;
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Dereferences mData without a check, so it relies on being called only after loadAd
        // reported success (isReady true).
        nativeAdLayout.setTitle(mData.getTitle());
        nativeAdLayout.setBody(mData.getDesc());
        nativeAdLayout.setCallToAction(mData.getCallToAction());
        nativeAdLayout.setIcon(mData.getIconUrl());
        nativeAdLayout.setMedia(mData.getImageUrl());
        // The rating string is converted to a double by getRating; an empty string becomes 0.
        nativeAdLayout.setRating(mData.getRating());
        nativeAdLayout.setAdvertiser(mData.getAdvertiser());
        // Both the register view and the register view list are passed, so impressions and clicks
        // on any of them reach the listener below.
        registerViewForInteraction(nativeAdLayout.getRegisterView(),
                nativeAdLayout.getRegisterViewList(), new InteractionListener() {
                    @Override
                    public void onImpression() {
                        // The shown event is raised before the tracking request, so it is reported
                        // even if the tracking URL is empty or the request fails.
                        getAdListener().onAdShown();
                        String impTrackUrl = mData.getImpTrackUrl();
                        LogUtil.d(TAG, "impTrackUrl: " + impTrackUrl);
                        // Macros in the raw URL are filled from the current context before
                        // sending; both the raw and the expanded forms are logged for comparison.
                        impTrackUrl = CreativeHelper.replaceMacro(mContext, impTrackUrl);
                        LogUtil.d(TAG, "replace Macros: " + impTrackUrl);
                        TrackingRequest.send(mContext, impTrackUrl);
                    }

                    @Override
                    public void onClick() {
                        String clickTrackUrl = mData.getClickTrackUrl();
                        LogUtil.d(TAG, "clickTrackUrl: " + clickTrackUrl);
                        clickTrackUrl = CreativeHelper.replaceMacro(mContext, clickTrackUrl);
                        LogUtil.d(TAG, "replace Macros: " + clickTrackUrl);
                        // The click-tracking URL is also the landing URL: it is handed to
                        // UrlHandler with the default set of URL actions, which decides how to
                        // open it.
                        new UrlHandler.Builder()
                                .withSupportedUrlActions(UrlHandler.DEFAULT_URL_ACTIONS)
                                .withResultListener(new UrlHandler.ResultListener() {
                                    @Override
                                    public void urlHandlingSucceeded(@NonNull String url,
                                            @NonNull UrlAction urlAction) {
                                        LogUtil.d(TAG, "handle click success");
                                    }

                                    @Override
                                    public void urlHandlingFailed(@NonNull String url,
                                            @NonNull UrlAction lastFailedUrlAction) {
                                    }
                                })
                                .build()
                                .handleUrl(mContext, clickTrackUrl);
                        // The click is reported right after handing off the URL, without waiting
                        // for the result listener, so it fires whether handling succeeds or fails.
                        getAdListener().onAdClicked();
                    }
                });
        return nativeAdLayout.getRootLayout();
    }

    @Override
    protected void destroy() {
        // do nothing
    }

    /**
     * Immutable-after-parse holder for the creative's text, image URLs, rating and the two
     * tracking URLs, all kept as strings.
     */
    private static class NativeData {
        private static final String KEY_TITLE = "title";
        private static final String KEY_DESC = "desc";
        private static final String KEY_CTA = "cta";
        private static final String KEY_IMAGE = "image";
        private static final String KEY_ICON = "icon";
        private static final String KEY_RATING = "rating";
        private static final String KEY_ADVERTISER = "advertiser";
        private static final String KEY_IMP_TRACK = "imp_track";
        private static final String KEY_CLICK_TRACK = "click_track";
        
        private String mTitle;
        private String mDesc;
        private String mCallToAction;
        private String mImageUrl;
        private String mIconUrl;
        private String mRating;
        private String mAdvertiser;
        private String mImpTrackUrl;
        private String mClickTrackUrl;

        /**
         * optString turns every missing key into an empty string instead of null, so each getter
         * returns a non-null String when the key is absent.
         */
        public static NativeData fromJson(JSONObject jsonObject) {
            NativeData obj = new NativeData();
            obj.mTitle = jsonObject.optString(KEY_TITLE);
            obj.mDesc = jsonObject.optString(KEY_DESC);
            obj.mCallToAction = jsonObject.optString(KEY_CTA);
            obj.mImageUrl = jsonObject.optString(KEY_IMAGE);
            obj.mIconUrl = jsonObject.optString(KEY_ICON);
            obj.mRating = jsonObject.optString(KEY_RATING);
            obj.mAdvertiser = jsonObject.optString(KEY_ADVERTISER);
            obj.mImpTrackUrl = jsonObject.optString(KEY_IMP_TRACK);
            obj.mClickTrackUrl = jsonObject.optString(KEY_CLICK_TRACK);
            return obj;
        }
        
        String getTitle() {
            return mTitle;
        }

        String getDesc() {
            return mDesc;
        }

        String getCallToAction() {
            return mCallToAction;
        }

        String getImageUrl() {
            return mImageUrl;
        }

        String getIconUrl() {
            return mIconUrl;
        }

        /**
         * Trims before parsing, so " 4.5" yields 4.5 and an empty value yields 0. Text that is not
         * a number makes Double.valueOf throw NumberFormatException.
         */
        double getRating() {
            if (!TextUtils.isEmpty(mRating)) {
                return Double.valueOf(mRating.trim());
            }
            return 0;
        }

        String getAdvertiser() {
            return mAdvertiser;
        }

        String getImpTrackUrl() {
            return mImpTrackUrl;
        }

        String getClickTrackUrl() {
            return mClickTrackUrl;
        }
    }
}
