/*
 * Requests a native ad from the exchange, parses the "native" object of the JSON reply into a Data
 * holder and hands it to the listener on the main thread. load() builds a 200x200 "native"
 * request, sends it and parses the reply. Success goes through notifyLoaded and failure through
 * notifyFailed, which both post to a main-looper handler. The caller then passes its view to
 * registerViewForInteraction. Impressions on that view fire the impression tracker URLs. Clicks
 * open the click URL, fall back to the fallback URL if that fails, and fire the click tracker
 * URLs. The loading and destroyed flags keep loads from overlapping and stop callbacks after
 * destroy().
 */
package com.we.sdk.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.internal.creative.url.UrlAction;
import com.we.sdk.core.internal.creative.url.UrlHandler;
import com.we.sdk.exchange.error.ErrorMapper;
import com.we.sdk.exchange.net.AdRequester;
import com.we.sdk.exchange.request.builder.AdRequestBuilder;
import com.we.sdk.exchange.util.ExchangeLog;
import com.we.sdk.exchange.inner.ImpressionTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeNativeAd {

    /**
     * Kept as passed in, not converted to the application context, and shared with every Data for
     * trackers and URL handling.
     */
    private Context context;
    private Handler handler;
    private final String logTag = "NativeAd";

    /**
     * Not set in the constructor, so it stays 0 until setBidFloor is called.
     */
    private float bidFloor;
    private NativeAdListener listener;
    /**
     * True between sending a request and handling its reply; load() does nothing while it is set.
     */
    private boolean loading;
    private boolean destroyed;

    public interface NativeAdData {
        String getTitle();
        String getDesc();
        String getCallToAction();
        String getIconUrl();
        String getImageUrl();
        double getRating();
        String getAdvertiser();
        void registerViewForInteraction(View view, @Nullable List<View> clickableViews,
                                        @Nullable InteractionListener listener);
    }

    /**
     * Non-static, so each instance reaches the outer context and logTag. parseResponse fills the
     * fields directly, and any asset the reply lacks stays null.
     */
    private class Data implements NativeAdData {
        private String title;
        private String desc;
        private String callToAction;
        private String iconUrl;
        private String imageUrl;
        /**
         * Kept as the raw text of the rating asset and parsed only when getRating is called.
         */
        private String rating;
        private String advertiser;
        private String clickUrl;
        /**
         * Opened only when handling clickUrl fails.
         */
        private String fallbackUrl;
        private ArrayList<String> clickTrackers;
        private ArrayList<String> impressionTrackers;

        /**
         * Created on the first registerViewForInteraction call. While it is set, later calls
         * return at once, so one Data serves a single view registration.
         */
        private ImpressionTracker viewTracker;

        /**
         * Both tracker lists are created on first add; null means the reply listed none.
         */
        private void addClickTracker(String url) {
            if (clickTrackers == null) {
                clickTrackers = new ArrayList<>();
            }
            clickTrackers.add(url);
        }

        private void addImpressionTracker(String url) {
            if (impressionTrackers == null) {
                impressionTrackers = new ArrayList<>();
            }
            impressionTrackers.add(url);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public String getCallToAction() {
            return callToAction;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public double getRating() {
            // Null or empty text gives 0. Otherwise the trimmed text is parsed, so " 4.5 " gives
            // 4.5. Text that is not a number makes Double.valueOf throw NumberFormatException to
            // the caller.
            return !TextUtils.isEmpty(rating) ? Double.valueOf(rating.trim()) : 0;
        }

        @Override
        public String getAdvertiser() {
            return advertiser;
        }

        @Override
        public void registerViewForInteraction(
                View view,
                @Nullable List<View> clickableViews,
                @Nullable final InteractionListener listener) {
            if (viewTracker != null) {
                return;
            }

            viewTracker = new ImpressionTracker(context);
            // Impressions are tracked only when the view is a ViewGroup; any other view gets click
            // handling only.
            if (view instanceof ViewGroup) {
                viewTracker.track((ViewGroup) view, new ImpressionListener() {
                    @Override
                    public void onImpression(boolean showAtLeastOnePixel) {
                        // Trackers fire on each report with at least one visible pixel, so they
                        // fire as often as the tracker reports an impression.
                        if (showAtLeastOnePixel) {
                            if (listener != null) {
                                listener.onImpression();
                            }
                            fireImpressionTrackers();
                        }
                    }

                    @Override
                    public void onHide() {
                    }
                });
            }
            // Clicks are wired for any view type. The listener is told before the URL is opened.
            viewTracker.registerClicks(view, clickableViews, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    handleClick();
                }
            });
        }

        private void fireImpressionTrackers() {
            if (impressionTrackers != null && !impressionTrackers.isEmpty()) {
                for (String url : impressionTrackers) {
                    fireTracker(url);
                }
            }
        }

        /**
         * The primary handler opens clickUrl and, only on failure, passes fallbackUrl to the
         * second handler. Click trackers fire right after handleUrl returns, whatever its outcome.
         * Both URLs come from optString, so a missing one reaches the handler as an empty string.
         */
        private void handleClick() {
            final UrlHandler fallbackHandler = new UrlHandler.Builder()
                    .withSupportedUrlActions(UrlHandler.DEFAULT_URL_ACTIONS)
                    .withResultListener(new UrlHandler.ResultListener() {
                        @Override
                        public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
                            ExchangeLog.log(logTag, "clickFallback urlHandlingSucceeded");
                        }

                        @Override
                        public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction urlAction) {
                            ExchangeLog.log(logTag, "clickFallback urlHandlingFailed");
                        }
                    })
                    .build();
            UrlHandler urlHandler = new UrlHandler.Builder()
                    .withSupportedUrlActions(UrlHandler.DEFAULT_URL_ACTIONS)
                    .withResultListener(new UrlHandler.ResultListener() {
                        @Override
                        public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
                            ExchangeLog.log(logTag, "click urlHandlingSucceeded");
                        }

                        @Override
                        public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction urlAction) {
                            ExchangeLog.log(logTag, "click urlHandlingFailed");
                            fallbackHandler.handleUrl(context, fallbackUrl);
                        }
                    })
                    .build();
            urlHandler.handleUrl(context, clickUrl);
            if (clickTrackers != null && !clickTrackers.isEmpty()) {
                for (String url : clickTrackers) {
                    fireTracker(url);
                }
            }
        }

        /**
         * No callback is given, so nothing here sees whether the tracker call worked.
         */
        private void fireTracker(String url) {
            AdRequester.send(url, null, null);
        }

    }

    public ExchangeNativeAd(@NonNull Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is built before loading is set. If build throws, the exception reaches the
     * caller and loading stays false.
     */
    public void load() {
        if (loading || destroyed) {
            return;
        }
        String request = AdRequestBuilder.build(
                context, 200, 200, bidFloor, "native");
        loading = true;
        AdRequester.send(request, AdRequestBuilder.endpoint(),
                new AdRequester.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // destroyed is not checked here; notifyLoaded and notifyFailed check it
                        // before posting.
                        Data nativeAdData = parseResponse(data);
                        if (nativeAdData != null) {
                            notifyLoaded(nativeAdData);
                        } else {
                            // A null parse result covers an empty reply, a reply without a
                            // "native" object and a reply that failed to parse. All three are
                            // reported as no fill.
                            notifyFailed(ExchangeAdError.noFill("No Fill"));
                        }
                        loading = false;
                    }

                    @Override
                    public void onFail(int errorCode) {
                        loading = false;
                        notifyFailed(ErrorMapper.map(errorCode));
                    }
                });
    }

    /**
     * The destroyed check happens when posting; destroy() removes a runnable that was already
     * posted.
     */
    private void notifyLoaded(final NativeAdData data) {
        if (listener != null && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(data);
                }
            });
        }
    }

    private void notifyFailed(final ExchangeAdError error) {
        if (listener != null && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    /**
     * Returns null for empty or unparseable text, or when the "native" object is missing.
     * Otherwise it returns a Data, even one with no assets. For example,
     * {"native":{"url":"u","assets":[{"id":1,"title":{"text":"T"}}]}} gives clickUrl "u" and title
     * "T". fallbackUrl becomes "" from optString, and the other text fields stay null.
     */
    private Data parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject body = new JSONObject(response);
                ExchangeLog.log(logTag, "Native: " + response);
                JSONObject nativeObj = body.optJSONObject("native");
                if (nativeObj != null) {
                    Data data = new Data();
                    data.clickUrl = nativeObj.optString("url");
                    data.fallbackUrl = nativeObj.optString("fallback");
                    ExchangeLog.log(logTag, "ClickUrl: " + data.clickUrl);
                    ExchangeLog.log(logTag, "clicktrackers: ");
                    // Each array entry is taken as text through optString and added in order, so a
                    // duplicate URL fires twice.
                    JSONArray clickTrackers = nativeObj.optJSONArray("clicktrackers");
                    if (clickTrackers != null && clickTrackers.length() > 0) {
                        int length = clickTrackers.length();
                        for (int i = 0; i < length; i++) {
                            String clickTracker = clickTrackers.optString(i);
                            data.addClickTracker(clickTracker);
                            ExchangeLog.log(logTag, "click: " + clickTracker);
                        }
                    }
                    ExchangeLog.log(logTag, "imptrackers: ");
                    JSONArray impTrackers = nativeObj.optJSONArray("imptrackers");
                    if (impTrackers != null && impTrackers.length() > 0) {
                        int length = impTrackers.length();
                        for (int i = 0; i < length; i++) {
                            String impTracker = impTrackers.optString(i);
                            data.addImpressionTracker(impTracker);
                            ExchangeLog.log(logTag, "imp: " + impTracker);
                        }
                    }
                    JSONArray assets = nativeObj.optJSONArray("assets");
                    if (assets != null && assets.length() > 0) {
                        int length = assets.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = assets.optJSONObject(i);
                            if (item != null) {
                                int id = item.optInt("id");
                                // Asset id 1 is read as title text, 2 as image URL and 3 as
                                // description; other ids by their OpenRTB native type: an icon
                                // image (1), or sponsored-by (1), rating (3) or CTA text (12) data.
                                if (id == 1) {
                                    JSONObject title = item.optJSONObject("title");
                                    if (title != null) {
                                        data.title = title.optString("text");
                                        ExchangeLog.log(logTag, "title: " + data.title);
                                    }
                                } else if (id == 2) {
                                    JSONObject img = item.optJSONObject("img");
                                    if (img != null) {
                                        data.imageUrl = img.optString("url");
                                        ExchangeLog.log(logTag, "imgUrl: " + data.imageUrl);
                                    }
                                } else if (id == 3) {
                                    JSONObject dataAsset = item.optJSONObject("data");
                                    if (dataAsset != null) {
                                        data.desc = dataAsset.optString("value");
                                        ExchangeLog.log(logTag, "desc: " + data.desc);
                                    }
                                } else if (item.optJSONObject("img") != null) {
                                    if (item.optJSONObject("img").optInt("type") == 1) {
                                        data.iconUrl = item.optJSONObject("img").optString("url");
                                    }
                                } else if (item.optJSONObject("data") != null) {
                                    JSONObject dataAsset = item.optJSONObject("data");
                                    // Data types other than 1, 3 and 12 are ignored.
                                    int type = dataAsset.optInt("type");
                                    if (type == 1) {
                                        data.advertiser = dataAsset.optString("value");
                                    } else if (type == 3) {
                                        data.rating = dataAsset.optString("value");
                                    } else if (type == 12) {
                                        data.callToAction = dataAsset.optString("value");
                                    }
                                }
                            }
                        }
                    }
                    return data;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Also removes listener calls that were already posted but have not yet run.
     */
    public void destroy() {
        // Blocks future loads, and a load already running no longer calls back.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

}
