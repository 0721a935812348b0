/*
 * Tests NativeAdPresenter against the platform set up by PlatformRule. It covers loading a unit,
 * showing its view, tracking impressions and clicks, and wrapping a loaded ad in a second
 * presenter. It also covers failing on unknown, uninitialized or unready units, timing out an
 * adapter that never answers, and how a cached native stays ready after it shows. The load helper
 * initializes the SDK, loads a configured presenter and blocks until "loaded", so tests that must
 * see a failure build their presenter by hand. Tests that depend on time move the main looper's
 * clock with idleFor instead of waiting in real time.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.we.sdk.PlatformRule;
import com.we.sdk.R;
import com.we.sdk.RecordingAdListener;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.config.model.AdUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPresenterTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    private Activity activity;
    private RecordingAdListener listener = new RecordingAdListener();

    /**
     * A network adapter that never answers its load.
     */
    public static class SilentNative extends CustomNative {
        public SilentNative(Context context, ILineItem lineItem) {
            super(context, lineItem);
        }

        @Override
        protected View getAdView(NativeAdLayout adLayout) {
            // No view is produced, since loadAd never reports a result that would lead to one.
            return null;
        }

        /**
         * Nothing is reported here, neither success nor failure, so only the unit's
         * request_timeout can end the load; lineItemThatNeverAnswersTimesOut depends on that.
         */
        @Override
        protected void loadAd() {
        }

        @Override
        protected void destroy() {
        }
    }

    @Before
    public void setUp() {
        activity = PlatformRule.visibleActivity();
    }

    /**
     * SDK initialization sits here, not in setUp, because other tests initialize with another app
     * id or leave the SDK uninitialized.
     */
    private NativeAdPresenter load(String adUnitId) throws Exception {
        platform.initSdk("demo-app");
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        presenter.setAdUnitId(adUnitId);
        presenter.setNativeLayout(NativeAdLayout.getLargeLayout1());
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("loaded"));
        return presenter;
    }

    @Test
    public void nativeAdShowsItsCreativeTracksItsImpressionAndOpensItsClick() throws Exception {
        NativeAdPresenter presenter = load("native-creative");
        final View view = presenter.getView();
        activity.setContentView(view);
        PlatformRule.waitFor(listener.heard("shown"));

        assertEquals("Creative Title", ((TextView) view.findViewById(R.id.wesdk_native_title_text)).getText());
        assertEquals("Body of Creative Title", ((TextView) view.findViewById(R.id.wesdk_native_body_text)).getText());
        TextView cta = view.findViewById(R.id.wesdk_native_calltoaction_text);
        assertEquals("Install", cta.getText());
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup icon = view.findViewById(R.id.wesdk_native_icon_layout);
                return ((ImageView) icon.getChildAt(0)).getDrawable() != null;
            }
        });
        // Both the line item's and the creative's impression endpoints must be requested. The
        // first creative impression must carry the host app's package name as its bundle
        // parameter.
        PlatformRule.waitFor(platform.requested("/li/imp"));
        PlatformRule.waitFor(platform.requested("/creative/imp"));
        assertEquals(activity.getPackageName(),
                platform.server.getRequests("/creative/imp").get(0).params.get("bundle"));

        // A click on the call-to-action text must raise "clicked", start an ACTION_VIEW intent for
        // the creative's landing URL and request the line item click endpoint.
        cta.performClick();
        PlatformRule.waitFor(listener.heard("clicked"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://landing.adplatform.example/click?ad=creative-title", opened.getDataString());
        PlatformRule.waitFor(platform.requested("/li/click"));
    }

    @Test
    public void presenterWrappingALoadedAdGivesItsView() throws Exception {
        NativeAdPresenter loaded = load("native-creative");
        // The second presenter is built from the loaded ad unit alone, with no load of its own,
        // and must still render the same creative title.
        View view = new NativeAdPresenter(loaded.fetchAdUnit()).getView();
        assertEquals("Creative Title", ((TextView) view.findViewById(R.id.wesdk_native_title_text)).getText());
    }

    @Test
    public void destroyEndsTheRetriesOfAFailedFetch() throws Exception {
        platform.initSdk("app-the-platform-does-not-know");
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        presenter.setAdUnitId("native-creative");
        presenter.setRetryTimes(1);
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("failed"));
        // With retry times 1, the fetch that failed for the unknown app id could be tried again.
        // After destroy, six seconds of looper time must add no event beyond the single "failed".
        presenter.destroy();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[failed]", listener.events.toString());
    }

    @Test
    public void unknownAdUnitIsALoadFailure() throws Exception {
        platform.initSdk("demo-app");
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        presenter.setAdUnitId("no-such-unit");
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("failed"));
        // An ad unit id absent from the configuration fails with ERROR_CODE_INVALID_REQUEST and a
        // message containing "AdUnit is invalid.".
        assertEquals(AdError.ERROR_CODE_INVALID_REQUEST, listener.error.getCode());
        assertTrue(listener.error.getMessage().contains("AdUnit is invalid."));
    }

    @Test
    public void loadBeforeInitializeFails() {
        try {
            // a start that fails leaves the SDK not initialized
            WeSdk.getDefault().initialize(activity, new WeSdkConfiguration.Builder().setAppId("").build());
            fail();
        } catch (WeSdkConfiguration.WeSdkRuntimeException expected) {
        }
        // No waitFor is used: the not-initialized error must already be on the listener when
        // load() returns.
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        presenter.setAdUnitId("native-creative");
        presenter.setListener(listener);
        presenter.load();
        assertTrue(listener.error.getMessage().contains("Sdk is not initialized."));
    }

    @Test
    public void unitWithoutReadyLineItemsFails() throws Exception {
        platform.initSdk("demo-app");
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        // This unit has no ready line item and must fail with the same invalid-unit message as an
        // unknown id.
        presenter.setAdUnitId("native-facebook");
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("failed"));
        assertTrue(listener.error.getMessage().contains("AdUnit is invalid."));
    }

    @Test
    public void lineItemThatNeverAnswersTimesOut() throws Exception {
        platform.initSdk("demo-app");
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        // The unit is built from inline JSON with ad type 3 and a request_timeout of 2. Its single
        // line item's network class is SilentNative, so the load can only end by timing out.
        presenter.setAdUnit(AdUnit.fromJson(new JSONObject("{\"ad_property\":{\"ad_id\":\"silent\",\"ad_type\":3,"
                + "\"request_timeout\":2},\"line_items\":[{\"med_id\":\"s\",\"ecpm\":\"1\",\"network\":{\"id\":31,"
                + "\"class\":\"" + SilentNative.class.getName() + "\"}}]}")));
        presenter.setListener(listener);
        presenter.load();
        // Idling 1900 ms stays under the 2-second timeout, so no failure yet. Another 200 ms
        // brings the clock to 2100 ms, past it, and the only line item's failure yields "All
        // LineItem Failed".
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(listener.events.contains("failed"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(listener.error.getMessage().contains("All LineItem Failed"));
    }

    @Test
    public void nativeCacheDelaysConsumptionOfAShownAd() throws Exception {
        NativeAdPresenter cached = load("native-cached");
        activity.setContentView(cached.getView());
        PlatformRule.waitFor(listener.heard("shown"));
        assertTrue(cached.isReady());
        // The cached unit's ad is still ready right after it shows and turns unready only after 31
        // seconds of looper time. The "native-creative" unit below is unready as soon as it has
        // shown.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(cached.isReady());

        // A fresh listener keeps the second wait on "shown" from being met by the event the first
        // ad already recorded.
        listener = new RecordingAdListener();
        NativeAdPresenter uncached = load("native-creative");
        activity.setContentView(uncached.getView());
        PlatformRule.waitFor(listener.heard("shown"));
        assertFalse(uncached.isReady());
    }
}
