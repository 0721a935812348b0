/*
 * Loads each ad format of the Toutiao adapters through its presenter or loader, using the
 * activity, listener and helpers of AdapterPresentersTestBase. It checks that each format shows,
 * reports a click and, where it has one, closes. Tests that loop over a mode number load a unit id
 * ending in that number, so each mode is its own configured unit. Two tests cover the failure
 * side: invalid native units must fail to load, and ToutiaoHelper.getAdError must map the
 * network's error codes onto AdError codes.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.we.sdk.PlatformRule;
import com.we.sdk.R;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.mixfull.MixFullAdActivity;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.mediation.helper.ToutiaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every Toutiao adapter loaded through its presenter, against the Toutiao stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToutiaoPresentersTest extends AdapterPresentersTestBase {
    @Test
    public void bannerLoadsIntoItsContainerAndIntoTheMixView() throws Exception {
        // The banner is shown twice. First a BannerLoader loads it into a container the test owns.
        // Then a BannerPresenter's own view from getView is attached before that presenter loads.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        load(new BannerLoader(activity, container), "tt-banner");
        PlatformRule.waitFor(listener.heard("shown"));
        adViewIn(container).performClick();
        PlatformRule.waitFor(listener.heard("clicked"));

        BannerPresenter mix = new BannerPresenter(activity);
        View view = mix.getView(activity);
        activity.setContentView(view);
        load(mix, "tt-banner");
        PlatformRule.waitFor(listener.heard("shown"));
        assertTrue(adViewIn(view) != null);
    }

    @Test
    public void interstitialShowsInBothModes() throws Exception {
        // Modes 0 and 1 load "tt-interstitial-0" and "tt-interstitial-1". Each pass must show a
        // dialog and take a click on the ad view inside it. Dismissing that dialog must then
        // report "closed".
        for (int mode = 0; mode < 2; mode++) {
            InterstitialPresenter presenter = new InterstitialPresenter(activity);
            load(presenter, "tt-interstitial-" + mode);
            presenter.show();
            PlatformRule.waitFor(listener.heard("shown"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            adViewIn(dialog.getWindow().getDecorView()).performClick();
            PlatformRule.waitFor(listener.heard("clicked"));
            dialog.dismiss();
            PlatformRule.waitFor(listener.heard("closed"));
        }
    }

    @Test
    public void mixFullShowsAnInterstitialOrANative() throws Exception {
        // One presenter type handles both kinds of unit. The interstitial unit must raise "shown",
        // while the native unit, given a full layout, must start MixFullAdActivity.
        MixFullPresenter interstitial = new MixFullPresenter(activity);
        load(interstitial, "tt-interstitial-1");
        interstitial.showAd(false);
        PlatformRule.waitFor(listener.heard("shown"));

        MixFullPresenter nativeAd = new MixFullPresenter(activity);
        nativeAd.setNativeLayout(NativeAdLayout.getFullLayout2());
        load(nativeAd, "tt-native-0");
        nativeAd.showAd(false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixFullAdActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void nativeAdShowsInEachMode() throws Exception {
        // Three modes load "tt-native-0" through "tt-native-2" into the large layout, and each
        // must show and then report a click.
        for (int mode = 0; mode < 3; mode++) {
            NativeAdPresenter presenter = new NativeAdPresenter(activity);
            presenter.setNativeLayout(NativeAdLayout.getLargeLayout1());
            load(presenter, "tt-native-" + mode);
            ViewGroup view = (ViewGroup) presenter.getView();
            activity.setContentView(view);
            PlatformRule.waitFor(listener.heard("shown"));
            TextView title = view.findViewById(R.id.wesdk_native_title_text);
            if (mode == 1) {
                // Mode 1 renders a NativeExpressView as the first child, and the click goes to
                // that view rather than to the call-to-action.
                assertTrue(view.getChildAt(0) instanceof NativeExpressView);
                view.getChildAt(0).performClick();
            } else {
                // The expected title ends in "90" followed by 4 + mode, so "...904" for mode 0 and
                // "...906" for mode 2.
                assertEquals("Toutiao ad 1 of 90" + (4 + mode), title.getText().toString());
                view.findViewById(R.id.wesdk_native_calltoaction_text).performClick();
            }
            PlatformRule.waitFor(listener.heard("clicked"));
        }
    }

    @Test
    public void feedListGivesFeedViewsInEachMode() throws Exception {
        for (int mode = 0; mode < 3; mode++) {
            FeedLoader loader = new FeedLoader(activity);
            // Each mode asks for three feeds, with a small default layout and a large video
            // layout. Only mode 0 is expected to put a VIDEO feed at index 1. In every mode the
            // second feed's view must show once attached.
            loader.setCount(3);
            loader.setDefaultLayout(NativeAdLayout.getSmallLayout());
            loader.setVideoLayout(NativeAdLayout.getLargeLayout2());
            load(loader, "tt-feed-" + mode);
            List<Feed> feeds = loader.getFeedList();
            assertEquals(3, feeds.size());
            if (mode == 0) {
                assertEquals(FeedType.VIDEO, feeds.get(1).getType());
            }
            View view = feeds.get(1).getView();
            activity.setContentView(view);
            PlatformRule.waitFor(listener.heard("shown"));
        }
    }

    @Test
    public void rewardedVideoPlaysAndRewardsItsNamedAmount() throws Exception {
        RewardedVideoPresenter presenter = new RewardedVideoPresenter(activity);
        load(presenter, "tt-rewarded");
        // Playback events are recorded through the listener set here with setAdListener.
        presenter.setAdListener(listener);
        presenter.show();
        PlatformRule.waitFor(listener.heard("video started"));
        // Advancing 5000 ms must lead to "rewarded", with "video completed" also recorded. The
        // reward must be named "coins of 908" with amount 10.
        advance(5000);
        PlatformRule.waitFor(listener.heard("rewarded"));
        assertTrue(listener.events.contains("video completed"));
        assertEquals("coins of 908", listener.reward.getName());
        assertEquals(10, listener.reward.getAmount());
        ShadowDialog.getLatestDialog().dismiss();
        PlatformRule.waitFor(listener.heard("closed"));
    }

    @Test
    public void splashShowsInItsContainerUntilItsTimeIsOver() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashPresenter presenter = new SplashPresenter(activity);
        presenter.setContainer(container);
        // Sizes of -1, -1 are passed as they stand. After 5000 ms the splash must close and leave
        // no ad view in the container.
        presenter.setSize(-1, -1);
        load(presenter, "tt-splash");
        PlatformRule.waitFor(listener.heard("shown"));
        advance(5000);
        PlatformRule.waitFor(listener.heard("closed"));
        assertEquals(null, adViewIn(container));
    }

    @Test
    public void emptyCodeIdOrUnknownModeIsALoadFailure() throws Exception {
        // A native unit with an empty code id and one with an unrecognized mode must each fail to
        // load.
        assertNativeLoadFails("tt-native-empty-code");
        assertNativeLoadFails("tt-native-bad-mode");
    }

    @Test
    public void toutiaoErrorCodesMapOntoAdErrors() {
        // Codes 40000, 40024 and -9 map to an invalid request, -2 to a network error, and 40025
        // and 50001 to an internal error. The network's message is kept at the end of the AdError
        // message.
        assertEquals(AdError.ERROR_CODE_INVALID_REQUEST, ToutiaoHelper.getAdError(40000, "").getCode());
        assertEquals(AdError.ERROR_CODE_INVALID_REQUEST, ToutiaoHelper.getAdError(40024, "").getCode());
        assertEquals(AdError.ERROR_CODE_INVALID_REQUEST, ToutiaoHelper.getAdError(-9, "").getCode());
        assertEquals(AdError.ERROR_CODE_NETWORK_ERROR, ToutiaoHelper.getAdError(-2, "").getCode());
        assertEquals(AdError.ERROR_CODE_INTERNAL_ERROR, ToutiaoHelper.getAdError(40025, "").getCode());
        assertEquals(AdError.ERROR_CODE_INTERNAL_ERROR, ToutiaoHelper.getAdError(50001, "").getCode());
        assertTrue(ToutiaoHelper.getAdError(-2, "offline").getMessage().endsWith("offline"));
    }
}
