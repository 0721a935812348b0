/*
 * Loads and shows one exchange interstitial at a time. load() builds a bid request sized to the
 * screen in dp and sends it through AdRequester, keeping the reply's html_string; notifyResult()
 * then reports the outcome. show() passes the kept HTML to HtmlInterstitialActivity and clears it,
 * so each loaded ad is shown at most once.
 */
package com.we.sdk.exchange.inner.interstitial.html;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.we.sdk.exchange.ExchangeAdError;
import com.we.sdk.exchange.ExchangeAdListener;
import com.we.sdk.exchange.error.ErrorMapper;
import com.we.sdk.exchange.net.AdRequester;
import com.we.sdk.exchange.request.builder.AdRequestBuilder;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * An exchange interstitial: load() bids for the screen's size, and show() puts the bid's HTML full
 * screen in HtmlInterstitialActivity. Listener calls come on the main thread.
 */
public class HtmlInterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float bidFloor;
    private ExchangeAdListener listener;
    /**
     * Set by load() and cleared only in the runnable that notifyResult() posts, so a load() made
     * while one is in flight is dropped.
     */
    private boolean loading;
    private String html;

    public HtmlInterstitialAd(Context context) {
        this.context = context;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density give dp; 1080 x 1920 px at density 3.0 requests 360 x 640.
        String request = AdRequestBuilder.build(context, (int) (metrics.widthPixels / metrics.density),
                (int) (metrics.heightPixels / metrics.density), bidFloor, "interstitial");
        AdRequester.send(request, AdRequestBuilder.endpoint(), new AdRequester.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                String bidHtml = null;
                try {
                    // optString gives "" when the key is missing, which the empty check below
                    // catches.
                    bidHtml = new JSONObject(response).optString("html_string");
                } catch (Exception e) {
                    notifyResult(ExchangeAdError.internalError("Parse Result Exception"));
                    return;
                }
                if (TextUtils.isEmpty(bidHtml)) {
                    // A JSON reply without HTML is treated like HTTP 204, so the listener hears no
                    // fill.
                    notifyResult(ErrorMapper.map(HttpURLConnection.HTTP_NO_CONTENT));
                } else {
                    // Stored before the result is posted, so isReady() is already true when
                    // onAdLoaded runs.
                    html = bidHtml;
                    notifyResult(null);
                }
            }

            @Override
            public void onFail(int code) {
                notifyResult(ErrorMapper.map(code));
            }
        });
    }

    private void notifyResult(final ExchangeAdError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared just before the listener runs, so the listener may call load() again
                // from onAdFailedToLoad.
                loading = false;
                if (listener != null) {
                    if (error == null) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(error);
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(html);
    }

    public void show() {
        if (isReady()) {
            HtmlInterstitialActivity.start(context, html, listener);
            // Clearing makes isReady() false, so a second show() does nothing until another load
            // succeeds.
            html = null;
        }
    }

    public void destroy() {
        html = null;
        // A load still in flight finishes without a callback, since the listener is now null.
        listener = null;
    }
}
