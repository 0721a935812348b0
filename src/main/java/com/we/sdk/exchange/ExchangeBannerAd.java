/*
 * Shows an HTML banner from the exchange inside this FrameLayout and refreshes it on a 30-second
 * timer. request() builds the request body and sends it. The response callback either posts
 * showHtml to the main-thread handler or reports a failure. showHtml creates the child BannerView2
 * once, loads the HTML, reports the load and starts impression tracking. Impressions, and failures
 * once something has rendered, schedule the next request. The requesting, rendered, hidden and
 * destroyed flags are shared by these paths, and destroy() cancels everything posted to the
 * handler.
 */
package com.we.sdk.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.exchange.error.ErrorMapper;
import com.we.sdk.exchange.net.AdRequester;
import com.we.sdk.exchange.request.builder.AdRequestBuilder;
import com.we.sdk.exchange.util.ExchangeLog;
import com.we.sdk.exchange.inner.ImpressionTracker;
import com.we.sdk.exchange.inner.common.BannerView2;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeBannerAd extends FrameLayout {

    /**
     * Holds the application context taken from the constructor argument, which is also what the
     * superclass receives, so the view does not keep the caller's own context.
     */
    private Context context;
    private Handler handler;
    private final String logTag = "BannerAd";

    private AdSize adSize;
    private float bidFloor;
    private ExchangeAdListener listener;
    /**
     * True from request() until the response is handled or building the request fails. While it is
     * set, further request() calls do nothing, and that includes timed refreshes.
     */
    private boolean requesting;
    /**
     * Set after the first HTML is loaded and never cleared. From then on, failed requests also
     * schedule a refresh.
     */
    private boolean rendered;
    /**
     * Updated by the impression tracker: true after onHide, false after onImpression. While it is
     * true, a refresh that falls due is pushed back.
     */
    private boolean hidden;
    private boolean destroyed;

    private BannerView2 bannerView;
    private ImpressionTracker impressionTracker;
    /**
     * HTML of the banner last handed to the view; null until the first successful response.
     */
    private String bannerHtml;
    /**
     * Tag for the refresh runnable. It lets scheduleAutoRequest cancel a pending refresh without
     * removing other posts on the shared handler.
     */
    private final Object autoRequestToken = new Object();

    public ExchangeBannerAd(@NonNull Context context) {
        this(context, null);
    }

    public ExchangeBannerAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExchangeBannerAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        this.context = context.getApplicationContext();

        // set default ad size
        adSize = AdSize.Banner_320_50;
        // Default floor passed to AdRequestBuilder.build. setBidFloor changes it for the next
        // request only.
        bidFloor = 0.05f;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Read each time a request is built and once when the banner view is first created. The
     * child's size is fixed at that creation, so a later change alters only what is requested.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return this;
    }

    public String getBannerHtml() {
        return bannerHtml;
    }

    /**
     * The single entry point for both the caller and timed refreshes. The requesting flag keeps at
     * most one request outstanding, and after destroy() nothing is sent.
     */
    public void request() {
        if (requesting || destroyed) {
            return;
        }
        requesting = true;
        loadBanner();
    }

    private void loadBanner() {
        try {
            String request = AdRequestBuilder.build(context, adSize.getWidth(), adSize.getHeight(), bidFloor);
            ExchangeLog.log(logTag, "request is " + request);
            sendRequest(request);
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Clears the flag so a later request() can try again after a build failure.
            requesting = false;
            notifyFailed(ExchangeAdError.internalError("RequestImpl Exception"));
        }
    }

    /**
     * Listener calls are posted to the main looper, so they run on the main thread, and any still
     * pending are dropped by destroy(). The other notify methods work the same way.
     */
    private void notifyFailed(final ExchangeAdError error) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    private void notifyLoaded() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded();
                }
            });
        }
    }

    private void notifyClicked() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked();
                }
            });
        }
    }

    private void notifyShown() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShown();
                }
            });
        }
    }

    /**
     * Each path through the callback that is not cut short by destroy clears requesting. Failures
     * go through ErrorMapper and may schedule a refresh.
     */
    private void sendRequest(String requestBody) {
        AdRequester.send(requestBody, AdRequestBuilder.endpoint(),
                new AdRequester.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A reply that comes after destroy is dropped.
                        if (destroyed) {
                            return;
                        }
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            ExchangeLog.log("Dsp", "Banner Result: " + responseObject);
                            String html = responseObject.optString("html_string");
                            String sourceTag = responseObject.optString("source_tag");
                            // optString returns an empty string for a missing key. A reply without
                            // "html_string" therefore counts as no content (HTTP 204) rather than
                            // as a parse error.
                            if (!TextUtils.isEmpty(html)) {
                                showHtml(html, sourceTag);
                            } else {
                                notifyFailed(ErrorMapper.map(HttpURLConnection.HTTP_NO_CONTENT));
                                refreshIfShown();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFailed(ExchangeAdError.internalError("Parse Result Exception"));
                            refreshIfShown();
                        }
                        requesting = false;
                    }

                    @Override
                    public void onFail(int code) {
                        if (destroyed) {
                            return;
                        }
                        requesting = false;
                        notifyFailed(ErrorMapper.map(code));
                        refreshIfShown();
                    }
                });
    }

    private void showHtml(final String html, final String sourceTag) {
        // View work must run on the main thread because the response callback may arrive on
        // another thread; destroy cancels it with the handler's other work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bannerHtml = html;
                // The child view and its click listener are created on the first successful
                // response only. Later responses reload HTML into the same view.
                if (bannerView == null) {
                    bannerView = new BannerView2(context, sourceTag);
                    bannerView.setAdClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExchangeLog.log(logTag, "onClicked");
                            notifyClicked();
                        }
                    });
                    // Width and height come from the ad size in dp, converted to pixels by
                    // ScreenUtil.dip2px.
                    addView(bannerView,
                            ScreenUtil.dip2px(context, adSize.getWidth()),
                            ScreenUtil.dip2px(context, adSize.getHeight()));
                    // FrameLayout supplies its own LayoutParams type for addView(view, width,
                    // height), so this cast holds. Gravity centres the banner when this view is
                    // larger than it.
                    LayoutParams params = (LayoutParams) bannerView.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                }
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(context);
                }
                impressionTracker.track(ExchangeBannerAd.this, new ImpressionListener() {
                    @Override
                    public void onImpression(boolean showAtLeastOnePixel) {
                        if (showAtLeastOnePixel) {
                            ExchangeLog.log(logTag, "onImpression");
                            notifyShown();
                            // Each reported impression schedules the refresh anew; one stays
                            // pending.
                            scheduleAutoRequest();
                        }
                        // hidden is cleared on every impression report, even one with no visible
                        // pixel.
                        hidden = false;
                    }

                    @Override
                    public void onHide() {
                        hidden = true;
                    }
                });
                bannerView.loadHtml(html);
                // Marks that a banner exists, so from now on failures schedule a refresh through
                // refreshIfShown.
                rendered = true;
                notifyLoaded();
            }
        });
    }

    /**
     * Before anything has rendered, a failure is final and the caller must call request() again;
     * afterwards the timer keeps retrying.
     */
    private void refreshIfShown() {
        if (rendered) {
            scheduleAutoRequest();
        }
    }

    /**
     * Cancels any pending refresh and posts one for 30 seconds (30 * 1000 ms) of uptime later. If
     * the ad is hidden when it runs, it reschedules itself instead. For example, an impression at
     * time t leads to a request at t+30s; if the ad is hidden then, it is checked again at t+60s,
     * and so on until it is visible.
     */
    private void scheduleAutoRequest() {
        handler.removeCallbacksAndMessages(autoRequestToken);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    ExchangeLog.log(logTag, "Auto Request");
                    request();
                } else {
                    ExchangeLog.log(logTag, "Auto Request Delay When Hidden");
                    scheduleAutoRequest();
                }
            }
        }, autoRequestToken, SystemClock.uptimeMillis() + 30 * 1000);
    }

    /**
     * Permanent: destroyed stays true, so request() and late responses do nothing. Removing
     * callbacks with a null token drops pending renders, listener calls and refreshes together.
     */
    public void destroy() {
        destroyed = true;
        // cancel all runnable
        handler.removeCallbacksAndMessages(null);
        // destroy banner view
        if (bannerView != null) {
            bannerView.destroy();
        }

        removeAllViews();

        ViewUtil.removeFromParent(this);
    }

}
