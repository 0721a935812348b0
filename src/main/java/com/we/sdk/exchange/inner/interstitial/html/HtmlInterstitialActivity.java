/*
 * A full-screen activity that shows interstitial HTML handed to it through static fields, since
 * the Intent carries nothing. start() stores the HTML and listener, and onCreate() takes and
 * clears them. It then builds a BannerView2 with a Close button over it, loads the HTML and
 * reports the ad shown. Page clicks become onAdClicked, and onDestroy() reports the close.
 */
package com.we.sdk.exchange.inner.interstitial.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.we.sdk.exchange.ExchangeAdListener;
import com.we.sdk.exchange.inner.common.BannerView2;

/**
 * Shows an exchange interstitial's HTML full screen with a close button, reporting it shown, its
 * clicks and its close.
 */
public class HtmlInterstitialActivity extends Activity {
    /**
     * Hand-off slots between start() and onCreate(); a second start() before onCreate() overwrites
     * the first call's values.
     */
    private static String pendingHtml;
    private static ExchangeAdListener pendingListener;

    private BannerView2 bannerView;
    private ExchangeAdListener listener;

    static void start(Context context, String html, ExchangeAdListener listener) {
        pendingHtml = html;
        pendingListener = listener;
        Intent intent = new Intent(context, HtmlInterstitialActivity.class);
        // A context that is not an activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = pendingHtml;
        listener = pendingListener;
        // Cleared at once, so a second onCreate, as after a configuration change, finds null and
        // finishes instead of showing the ad again.
        pendingHtml = null;
        pendingListener = null;
        if (html == null) {
            // bannerView stays null here, so onDestroy reports no close for an ad that was never
            // shown.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        bannerView = new BannerView2(this, "interstitial");
        bannerView.setAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        root.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added after the WebView so it is drawn above it, in the top end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        bannerView.loadHtml(html);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
            // The close is reported only when the view was built, pairing each onAdShown with one
            // onAdClosed.
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
