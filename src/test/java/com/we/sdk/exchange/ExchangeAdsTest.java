/*
 * Robolectric tests that drive the exchange banner, interstitial and native ads against the server
 * held by PlatformRule, and that check the error mapping and the disk LRU cache. Every ad callback
 * appends its name to the shared events list, and a failure also stores its error. Tests block on
 * PlatformRule.waitFor, with heard or inline conditions that read events or the server's request
 * log. They move time by idling the main looper through Robolectric shadows, which fires the
 * refresh timers. Fields are reset per test because Robolectric builds a new instance for each
 * one.
 */
package com.we.sdk.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.we.sdk.PlatformRule;
import com.we.sdk.core.internal.utils.SpUtil;
import com.we.sdk.exchange.error.ErrorMapper;
import com.we.sdk.exchange.inner.common.BannerView2;
import com.we.sdk.exchange.inner.interstitial.html.HtmlInterstitialActivity;
import com.we.sdk.exchange.inner.vast.cache.DiskLruCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeAdsTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    private Activity activity;
    /**
     * Holds callback names in arrival order, duplicates included, so Collections.frequency can
     * count repeated impressions such as two "shown" entries.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the last error given to a failure callback; each later failure overwrites it, so tests
     * read it right after waiting for "failed".
     */
    private ExchangeAdError error;
    private final ExchangeAdListener listener = new ExchangeAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(ExchangeAdError adError) {
            error = adError;
            events.add("failed");
        }

        @Override
        public void onAdShown() {
            events.add("shown");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() {
        platform.initSdk("demo-app");
        activity = PlatformRule.visibleActivity();
    }

    /**
     * Gives a condition that holds once the name is anywhere in events; an earlier entry already
     * satisfies it, which is why the error test clears events before waiting on "failed" again.
     */
    private Callable<Boolean> heard(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    /**
     * Looks only at direct children, not deeper, and returns the first BannerView2 or null when
     * none is a direct child.
     */
    private static BannerView2 webViewIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BannerView2) {
                return (BannerView2) group.getChildAt(i);
            }
        }
        return null;
    }

    private static void followLink(BannerView2 view) {
        // Simulates a tap on a link by handing the web view client a navigation to the click URL;
        // the client is read from the Robolectric shadow, so the view must already have had one
        // set.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://landing.adplatform.example/exchange/click");
    }

    @Test
    public void bannerShowsTheBidsHtmlReportsItAndRefreshesWhileShown() throws Exception {
        ExchangeBannerAd banner = new ExchangeBannerAd(activity);
        banner.setListener(listener);
        banner.request();
        PlatformRule.waitFor(heard("loaded"));
        assertTrue(banner.getBannerHtml().contains("Exchange banner 320x50"));
        activity.setContentView(banner.getAdView());
        PlatformRule.waitFor(heard("shown"));
        followLink(webViewIn(banner));
        PlatformRule.waitFor(heard("clicked"));

        // Showing and clicking must not have sent another bid by this point.
        assertEquals(1, platform.server.getRequests("/v2/exchange/bid").size());
        // Advancing the main looper by 30 s fires the refresh scheduled while the banner was on
        // screen, which sends the second bid.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return platform.server.getRequests("/v2/exchange/bid").size() == 2;
            }
        });
        banner.destroy();
    }

    @Test
    public void bannerRequestedAgainWhileShownKeepsOneRefreshPending() throws Exception {
        ExchangeBannerAd banner = new ExchangeBannerAd(activity);
        banner.setListener(listener);
        activity.setContentView(banner);
        banner.request();
        PlatformRule.waitFor(heard("shown"));
        // The second request comes 15 s into the first impression's 30 s wait. If the first timer
        // were still pending, it would fire 15 s into the loop below and bring the count to 4
        // instead of 3 (first bid, this request, one refresh).
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        banner.request();
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(events, "shown") == 2;
            }
        });
        // one refresh 30 s after the latest impression, none left from the first
        for (int second = 0; second < 31; second++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The short real sleeps between ticks let background network work finish before the
            // looper moves on.
            Thread.sleep(100);
        }
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return platform.server.getRequests("/v2/exchange/bid").size() >= 3;
            }
        });
        // The pause lets a late extra bid reach the server before the count is checked for exactly
        // 3.
        Thread.sleep(300);
        assertEquals(3, platform.server.getRequests("/v2/exchange/bid").size());
        banner.destroy();
    }

    @Test
    public void bannerDestroyedWhileItsRequestRunsStaysEmpty() throws Exception {
        ExchangeBannerAd banner = new ExchangeBannerAd(activity);
        banner.setListener(listener);
        banner.request();
        // destroy runs before the bid reply can arrive.
        banner.destroy();
        // The test waits until the server has seen the bid, then sleeps and drains the main
        // looper, so that any late callback or view insertion would already have happened before
        // the checks.
        PlatformRule.waitFor(platform.requested("/v2/exchange/bid"));
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialShowsFullScreenAndReportsShownClickedClosed() throws Exception {
        ExchangeInterstitialAd interstitial = new ExchangeInterstitialAd(activity);
        interstitial.setListener(listener);
        interstitial.request();
        PlatformRule.waitFor(heard("loaded"));
        assertTrue(interstitial.isReady());
        interstitial.show();
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds HtmlInterstitialActivity from that intent, and setup carries it through to
        // resumed.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<HtmlInterstitialActivity> controller =
                Robolectric.buildActivity(HtmlInterstitialActivity.class, started).setup();
        assertTrue(events.contains("shown"));
        // The test treats the content view's first child as the ad's root layout: the web view is
        // one of its direct children, and child 1 is clicked to close.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        followLink(webViewIn(root));
        assertTrue(events.contains("clicked"));
        root.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        // "closed" is only asserted after the activity has been torn down.
        controller.pause().stop().destroy();
        assertTrue(events.contains("closed"));
    }

    @Test
    public void nativeAdGivesItsAssetsAndFiresItsTrackers() throws Exception {
        // The one-element array lets the anonymous listener hand the loaded data back to the test
        // thread, which polls until it is set.
        final ExchangeNativeAd.NativeAdData[] loaded = new ExchangeNativeAd.NativeAdData[1];
        ExchangeNativeAd nativeAd = new ExchangeNativeAd(activity);
        nativeAd.setListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(ExchangeNativeAd.NativeAdData data) {
                loaded[0] = data;
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError adError) {
                error = adError;
            }
        });
        nativeAd.load();
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        ExchangeNativeAd.NativeAdData data = loaded[0];
        assertEquals("Exchange ad 200x200", data.getTitle());
        assertEquals("http://cdn.adplatform.example/exchange/200x200.png", data.getImageUrl());
        // The expected description includes the requesting app's package name.
        assertEquals("For " + activity.getPackageName(), data.getDesc());
        assertEquals("http://cdn.adplatform.example/exchange/icon.png", data.getIconUrl());
        assertEquals("Exchange Advertiser", data.getAdvertiser());
        assertEquals(4.5, data.getRating(), 0);
        assertEquals("Install", data.getCallToAction());

        FrameLayout view = new FrameLayout(activity);
        TextView title = new TextView(activity);
        view.addView(title);
        // Only the title is passed as a clickable view; the impression is expected once the
        // container is shown in the activity.
        data.registerViewForInteraction(view, Arrays.<View>asList(title), new InteractionListener() {
            @Override
            public void onImpression() {
                events.add("impression");
            }

            @Override
            public void onClicked() {
                events.add("clicked");
            }
        });
        activity.setContentView(view);
        PlatformRule.waitFor(heard("impression"));
        PlatformRule.waitFor(platform.requested("/exchange/imp"));
        title.performClick();
        assertTrue(events.contains("clicked"));
        // A click opens an ACTION_VIEW intent and also hits the click tracker, which is checked
        // next.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        PlatformRule.waitFor(platform.requested("/exchange/click"));
    }

    @Test
    public void bidAboveThePriceIsNoFillAndAReplyThatDoesNotParseFails() throws Exception {
        ExchangeBannerAd banner = new ExchangeBannerAd(activity);
        // With a floor of 5, the request ends in NO_FILL.
        banner.setBidFloor(5f);
        banner.setListener(listener);
        banner.request();
        PlatformRule.waitFor(heard("failed"));
        assertEquals(ExchangeAdError.NO_FILL, error.getCode());

        events.clear();
        // The host is kept in SpUtil and read by later banners; pointing it at a path other than
        // the exchange gives a reply that fails as "Parse Result Exception".
        SpUtil.getDefault().putString("current_host", "http://sdk.adplatform.example/not-the-exchange");
        ExchangeBannerAd misrouted = new ExchangeBannerAd(activity);
        misrouted.setListener(listener);
        misrouted.request();
        PlatformRule.waitFor(heard("failed"));
        assertEquals("Parse Result Exception", error.getMessage());

        // a request that can't be built fails, and the next one goes out
        events.clear();
        // The host is restored so that the remaining requests reach the exchange.
        SpUtil.getDefault().putString("current_host", "http://sdk.adplatform.example");
        ExchangeBannerAd unbuilt = new ExchangeBannerAd(activity);
        // A NaN floor makes building the request fail. The same banner then requests again with a
        // normal floor and loads, so a failed build does not block later requests.
        unbuilt.setBidFloor(Float.NaN);
        unbuilt.setListener(listener);
        unbuilt.request();
        PlatformRule.waitFor(heard("failed"));
        assertEquals("RequestImpl Exception", error.getMessage());
        unbuilt.setBidFloor(0.05f);
        unbuilt.request();
        PlatformRule.waitFor(heard("loaded"));
    }

    @Test
    public void errorCodesMapOntoExchangeErrors() {
        // Samples: 204 gives NO_FILL, -1 NETWORK_ERROR, 404 INVALID_REQUEST and 500
        // INTERNAL_ERROR.
        assertEquals(ExchangeAdError.NO_FILL, ErrorMapper.map(204).getCode());
        assertEquals(ExchangeAdError.NETWORK_ERROR, ErrorMapper.map(-1).getCode());
        assertEquals(ExchangeAdError.INVALID_REQUEST, ErrorMapper.map(404).getCode());
        assertEquals(ExchangeAdError.INTERNAL_ERROR, ErrorMapper.map(500).getCode());
    }

    @Test
    public void diskLruCacheEvictsTheLeastRecentlyUsedBeyondItsSize() throws Exception {
        File dir = new File(activity.getCacheDir(), "lru");
        // The last argument is the size cap, here 100 bytes, and each key stores 40 bytes in its
        // one value.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 100);
        for (String key : new String[]{"a", "b", "c"}) {
            DiskLruCache.Editor editor = cache.edit(key);
            OutputStream out = editor.newOutputStream(0);
            out.write(new byte[40]);
            out.close();
            editor.commit();
            // Reading "a" after "b" is written makes "a" more recently used than "b". Writing "c"
            // then brings the total to 120 bytes, over the cap of 100, so "b" is evicted.
            if (key.equals("b")) {
                assertNotNull(cache.get("a"));
            }
        }
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
        assertEquals(2, dir.listFiles().length);
    }
}
