/*
 * A WebView that renders bid HTML with JavaScript on and treats each navigation the page starts as
 * an ad click. The click is logged and passed to the optional click listener, then the URL is
 * opened through UrlHandler with the default actions instead of inside the view.
 */
package com.we.sdk.exchange.inner.common;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.we.sdk.core.internal.creative.url.UrlHandler;
import com.we.sdk.exchange.util.ExchangeLog;

/**
 * Shows an exchange bid's HTML. A link the user follows in it is a click: it is reported and
 * opened through UrlHandler.
 */
public class BannerView2 extends WebView {
    private final String sourceTag;
    private OnClickListener clickListener;

    public BannerView2(Context context, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ExchangeLog.log("BannerView2", "click on " + BannerView2.this.sourceTag + ": " + url);
                // Without a listener the click is only logged, and the URL still opens.
                if (clickListener != null) {
                    clickListener.onClick(BannerView2.this);
                }
                new UrlHandler.Builder().withSupportedUrlActions(UrlHandler.DEFAULT_URL_ACTIONS).build()
                        .handleUrl(getContext(), url);
                // Returning true stops the WebView from loading the URL itself, so the ad stays on
                // screen.
                return true;
            }
        });
    }

    public void setAdClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
