/*
 * Loads each of the network's ad formats through the SDK's presenters and loaders, using the ad
 * unit ids the test server answers. Each test checks the views the ads attach, the listener events
 * they raise and the activities they start. Where a format has several modes, the number at the
 * end of the unit id picks the mode and the test loops once per mode. advance moves the clock for
 * timed ads such as splash and rewarded video. The last test checks how the network's error codes
 * map onto AdError codes.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.we.sdk.PlatformRule;
import com.we.sdk.R;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.mixfull.MixFullAdActivity;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.splash.UnitySplashActivity;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.internal.ad.BaseAdController;
import com.we.sdk.core.internal.ad.FeedAdBase;
import com.we.sdk.mediation.helper.GDTHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInAdView;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every GDT adapter loaded through its presenter, against the GDT stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtPresentersTest extends AdapterPresentersTestBase {
    @Test
    public void bannerLoadsIntoItsContainerInBothModes() throws Exception {
        // The index matches the mode appended to the unit id: mode 0 expects a BannerView, mode 1
        // a UnifiedBannerView.
        Class<?>[] views = {BannerView.class, UnifiedBannerView.class};
        for (int mode = 0; mode < 2; mode++) {
            // A new container for each mode, set as content so the banner is attached to a showing
            // window and can report shown.
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            load(new BannerLoader(activity, container), "gdt-banner-" + mode);
            assertTrue(views[mode].isInstance(container.getChildAt(0)));
            PlatformRule.waitFor(listener.heard("shown"));
            // A click on the ad view itself must reach the listener as clicked.
            container.getChildAt(0).performClick();
            PlatformRule.waitFor(listener.heard("clicked"));
        }
    }

    @Test
    public void bannerPopupShowsMovesAndHides() throws Exception {
        // With a null container, the banner is placed by the Unity calls below rather than by a
        // parent view.
        BannerLoader loader = new BannerLoader(activity, null);
        // moving before any load has nothing to move
        loader.updateUnityPosition(3);
        loader.updateUnityPositionAt(1, 2);
        loader.setAdUnitId("gdt-banner-0");
        loader.setListener(listener);
        // showUnityAtPosition is called before the load finishes, so it must take effect once the
        // ad arrives.
        loader.loadUnity();
        loader.showUnityAtPosition(7);
        PlatformRule.waitFor(listener.heard("loaded"));
        final BaseAdController banner = loader.getCurrentAd();
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.isUnityShown();
            }
        });
        assertTrue(banner.getAdView().isAttachedToWindow());

        loader.updateUnityPosition(1);
        loader.showUnityAt(10, 20);
        // After the moves, hideUnity keeps the banner counted as shown but sets its view GONE;
        // advance lets the posted change run.
        loader.hideUnity();
        advance(10);
        assertTrue(banner.isUnityShown());
        assertEquals(View.GONE, banner.getAdView().getVisibility());

        // showUnity on the controller makes the same view VISIBLE again without a new load.
        banner.showUnity();
        advance(10);
        assertEquals(View.VISIBLE, banner.getAdView().getVisibility());
    }

    @Test
    public void mixViewShowsABannerOrANative() throws Exception {
        BannerPresenter banner = new BannerPresenter(activity);
        // getView gives the FrameLayout the presenter fills; it is put on screen before the load.
        FrameLayout view = (FrameLayout) banner.getView(activity);
        activity.setContentView(view);
        load(banner, "gdt-banner-0");
        assertTrue(view.getChildAt(0) instanceof BannerView);

        BannerPresenter nativeAd = new BannerPresenter(activity);
        // With a native layout set, the same presenter fills its view with that template instead
        // of a banner.
        nativeAd.setNativeLayout(NativeAdLayout.getLargeLayout1());
        FrameLayout nativeView = (FrameLayout) nativeAd.getView(activity);
        activity.setContentView(nativeView);
        load(nativeAd, "gdt-native-0");
        assertEquals("GDT ad 1 of 3001",
                ((TextView) nativeView.findViewById(R.id.wesdk_native_title_text)).getText().toString());
        // Showing the native also sends a call_show track report to the platform server.
        PlatformRule.waitFor(platform.requested("/v2/track/call_show"));
    }

    @Test
    public void interstitialShowsFullScreenInBothModes() throws Exception {
        for (int mode = 0; mode < 2; mode++) {
            InterstitialPresenter presenter = new InterstitialPresenter(activity);
            load(presenter, "gdt-interstitial-" + mode);
            assertTrue(presenter.isReady());
            presenter.show();
            PlatformRule.waitFor(listener.heard("shown"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The interstitial appears in a dialog, and its StandInAdView is found in the dialog's
            // window.
            StandInAdView ad = adViewIn(dialog.getWindow().getDecorView());
            ad.performClick();
            PlatformRule.waitFor(listener.heard("clicked"));
            dialog.dismiss();
            PlatformRule.waitFor(listener.heard("closed"));
            // After close the ad is used up, so the presenter is not ready until it loads again.
            assertFalse(presenter.isReady());
        }
    }

    @Test
    public void mixFullShowsANativeInItsActivityAndAnInterstitialItself() throws Exception {
        MixFullPresenter presenter = new MixFullPresenter(activity);
        presenter.setNativeLayout(NativeAdLayout.getFullLayout1());
        load(presenter, "gdt-native-0");
        // showAd(true) starts MixFullAdActivity to show the native instead of drawing it in place.
        presenter.showAd(true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixFullAdActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent here.
        MixFullAdActivity full = Robolectric.buildActivity(MixFullAdActivity.class, started).setup().get();
        assertNotNull(full.findViewById(R.id.wesdk_native_title_text));
        ViewGroup root = (ViewGroup) full.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // The click on the second child of the content root's first view must finish the activity.
        assertTrue(full.isFinishing());

        MixFullPresenter interstitial = new MixFullPresenter(activity);
        load(interstitial, "gdt-interstitial-1");
        // showAd(false) shows the loaded interstitial itself, and shown is heard without a new
        // activity.
        interstitial.showAd(false);
        PlatformRule.waitFor(listener.heard("shown"));
    }

    @Test
    public void nativeAdShowsInEachMode() throws Exception {
        // Mode 0 checks no view class; modes 1 and 2 expect a NativeExpressADView and a
        // NativeAdContainer as the first child.
        Class<?>[] kinds = {null, NativeExpressADView.class, NativeAdContainer.class};
        for (int mode = 0; mode < 3; mode++) {
            NativeAdPresenter presenter = new NativeAdPresenter(activity);
            presenter.setNativeLayout(NativeAdLayout.getLargeLayout1());
            load(presenter, "gdt-native-" + mode);
            ViewGroup view = (ViewGroup) presenter.getView();
            activity.setContentView(view);
            PlatformRule.waitFor(listener.heard("shown"));
            View ad = view.getChildAt(0);
            if (kinds[mode] != null) {
                assertTrue(kinds[mode].isInstance(ad));
            }
            // Where the template's title exists it takes the click; otherwise the ad view itself
            // is clicked.
            View title = view.findViewById(R.id.wesdk_native_title_text);
            (title != null ? title : ad).performClick();
            PlatformRule.waitFor(listener.heard("clicked"));
        }
    }

    @Test
    public void feedListGivesFeedViewsInEachMode() throws Exception {
        FeedLoader nativeFeeds = new FeedLoader(activity);
        nativeFeeds.setCount(4);
        nativeFeeds.setDefaultLayout(NativeAdLayout.getLargeLayout1());
        load(nativeFeeds, "gdt-feed-0");
        List<Feed> feeds = nativeFeeds.getFeedList();
        assertEquals(4, feeds.size());
        // The feed at index 1 is a video feed; putting its view on screen raises shown.
        assertEquals(FeedType.VIDEO, feeds.get(1).getType());
        activity.setContentView(feeds.get(1).getView());
        PlatformRule.waitFor(listener.heard("shown"));

        FeedLoader expressFeeds = new FeedLoader(activity);
        expressFeeds.setCount(2);
        expressFeeds.setDefaultLayout(NativeAdLayout.getSmallLayout());
        load(expressFeeds, "gdt-feed-1");
        List<Feed> express = expressFeeds.getFeedList();
        assertEquals(2, express.size());
        // In mode 1 each feed's view is the network's express view rather than a template.
        assertTrue(express.get(0).getView() instanceof NativeExpressADView);

        FeedLoader content = new FeedLoader(activity);
        content.setCount(3);
        // No default layout is set for the content feed, and its items report type UNKNOWN.
        load(content, "gdt-content-feed");
        List<Feed> items = content.getFeedList();
        // Only a non-empty list is required; the count of 3 is not asserted for content items.
        assertFalse(items.isEmpty());
        assertEquals(FeedType.UNKNOWN, items.get(0).getType());
    }

    @Test
    public void feedToastCanBeAskedForOffTheMainThread() throws Exception {
        FeedLoader feeds = new FeedLoader(activity);
        feeds.setCount(1);
        feeds.setDefaultLayout(NativeAdLayout.getLargeLayout1());
        load(feeds, "gdt-feed-0");
        final FeedAdBase feed = feeds.getCurrentAd();
        // showToast is private and is called by reflection from a plain thread, so it must hand
        // the toast over to the main looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(feed, "showToast",
                        ReflectionHelpers.ClassParameter.from(String.class, "Downloading"));
            }
        });
        thread.start();
        thread.join();
        // Runs the main-looper tasks the other thread queued, so the toast is there to be read.
        advance(50);
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedVideoPlaysRewardsAndCloses() throws Exception {
        RewardedVideoPresenter presenter = new RewardedVideoPresenter(activity);
        load(presenter, "gdt-rewarded");
        presenter.setAdListener(listener);
        assertTrue(presenter.isReady());
        presenter.show();
        PlatformRule.waitFor(listener.heard("video started"));
        assertTrue(listener.events.contains("shown"));
        // Five seconds of looper time plays the video to its end, after which both completion and
        // reward are heard.
        advance(5000);
        PlatformRule.waitFor(listener.heard("rewarded"));
        assertTrue(listener.events.contains("video completed"));
        // Dismissing the dialog is what delivers closed.
        ShadowDialog.getLatestDialog().dismiss();
        PlatformRule.waitFor(listener.heard("closed"));
    }

    @Test
    public void splashShowsInItsContainerUntilItEnds() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashPresenter presenter = new SplashPresenter(activity);
        presenter.setContainer(container);
        presenter.setSize(-1, -1);
        load(presenter, "gdt-splash");
        // A splash is shown as part of its load, so shown is already recorded when loaded is
        // heard.
        assertTrue(listener.events.contains("shown"));
        assertNotNull(adViewIn(container));
        // After 5000 ms the splash ends on its own, leaves the container and closed is heard.
        advance(5000);
        PlatformRule.waitFor(listener.heard("closed"));
        assertNull(adViewIn(container));

        // The same presenter then shows through UnitySplashActivity, started by an intent and
        // built by hand below.
        presenter.showUnityAtPosition(4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnitySplashActivity.class.getName(), started.getComponent().getClassName());
        final UnitySplashActivity splash = Robolectric.buildActivity(UnitySplashActivity.class, started).setup().get();
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adViewIn(splash.getWindow().getDecorView()) != null;
            }
        });
        // Again 5000 ms of looper time ends the splash, which finishes its activity.
        advance(5000);
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
    }

    @Test
    public void emptyPosIdOrUnknownModeIsALoadFailure() throws Exception {
        // An empty placement id and an unknown mode both end in failed with no loaded.
        assertNativeLoadFails("gdt-native-empty-pos");
        assertNativeLoadFails("gdt-native-bad-mode");
    }

    @Test
    public void gdtErrorCodesMapOntoAdErrors() {
        assertEquals(AdError.ERROR_CODE_NETWORK_ERROR, GDTHelper.getAdError(3003).getCode());
        assertEquals(AdError.ERROR_CODE_INVALID_REQUEST, GDTHelper.getAdError(4001).getCode());
        assertEquals(AdError.ERROR_CODE_TIMEOUT, GDTHelper.getAdError(4011).getCode());
        assertEquals(AdError.ERROR_CODE_NO_FILL, GDTHelper.getAdError(5005).getCode());
        assertEquals(AdError.ERROR_CODE_INTERNAL_ERROR, GDTHelper.getAdError(6000).getCode());
        // Besides bare numeric codes, the network's own AdError object is mapped by its code.
        AdError fromSdk = GDTHelper.getAdError(new com.qq.e.comm.util.AdError(5004, "no ad"));
        assertEquals(AdError.ERROR_CODE_NO_FILL, fromSdk.getCode());
        // The mapped message keeps the network's message at its end.
        assertTrue(fromSdk.getMessage().endsWith("no ad"));
        // A null network error maps to an internal error rather than throwing.
        assertEquals(AdError.ERROR_CODE_INTERNAL_ERROR, GDTHelper.getAdError((com.qq.e.comm.util.AdError) null).getCode());
    }
}
