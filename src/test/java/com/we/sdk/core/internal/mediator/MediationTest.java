/*
 * Loads native units with two line items through NativeAdPresenter and reads which line item
 * became ready. The tests check ranking by priority and by ecpm, failover past a missing adapter,
 * and tolerance of sparse line item JSON. They also exercise the lazy-load path and keeping ads
 * ready with retries. Each test gets its own presenter and listener from the field initializers,
 * since JUnit builds a new instance per test.
 */
package com.we.sdk.core.internal.mediator;

import android.app.Activity;

import com.we.sdk.PlatformRule;
import com.we.sdk.RecordingAdListener;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.internal.ad2.NativeAdPresenter;
import com.we.sdk.core.internal.config.model.AdUnit;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad units with two line items, loaded through each mediator as a NativeAdPresenter picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    private final Activity activity = PlatformRule.visibleActivity();
    private final RecordingAdListener listener = new RecordingAdListener();
    private final NativeAdPresenter presenter = new NativeAdPresenter(activity);

    /**
     * Returns the name of the ready line item, which is the value every ranking test compares.
     */
    private String load(String adUnitId) throws Exception {
        platform.initSdk("demo-app");
        presenter.setAdUnitId(adUnitId);
        presenter.setNativeLayout(NativeAdLayout.getSmallLayout());
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("loaded"));
        return presenter.getReadyLineItem().getName();
    }

    @Test
    public void defaultMediatorRanksByPriorityBeforeEcpm() throws Exception {
        // Priority decides before ecpm, so the lower-ecpm line item is expected to win.
        assertEquals("Low Ecpm First", load("native-priority"));
    }

    @Test
    public void defaultMediatorRanksEqualPrioritiesByEcpm() throws Exception {
        assertEquals("Higher Ecpm", load("native-ecpm"));
    }

    @Test
    public void lineItemWhoseAdapterDoesNotExistFailsOverToTheNext() throws Exception {
        assertEquals("Fallback", load("native-failover"));
    }

    @Test
    public void lineItemsWithMissingFieldsStillLetTheUnitLoad() throws Exception {
        // an empty entry, one with no network, one with no ecpm
        assertEquals("No Ecpm", load("native-sparse"));
    }

    @Test
    public void unitsWhoseLineItemsDifferAreNotEqual() throws Exception {
        // %d is filled with the line item's priority. The two units then differ only in that one
        // field, and they must compare unequal.
        String unit = "{\"ad_property\":{\"ad_id\":\"u\",\"ad_type\":3,\"mediation\":{}},"
                + "\"line_items\":[{\"network\":{\"id\":31,\"class\":\"A\"},\"priority\":%d,\"ecpm\":\"1\"}]}";
        AdUnit first = AdUnit.fromJson(new JSONObject(String.format(unit, 1)));
        assertFalse(first.equals(AdUnit.fromJson(new JSONObject(String.format(unit, 2)))));
    }

    @Test
    public void serialMediatorLoadsInOrder() throws Exception {
        // Lazy load is enabled before load, and the serial path must still pick the same line item
        // the default mediator picks for "native-priority".
        presenter.enableLazyLoad();
        assertEquals("Low Ecpm First", load("native-priority"));
    }

    @Test
    public void preloadManagerKeepsAsManyAdsReadyAsItsRetryTimes() throws Exception {
        // With retry times 2, six seconds of looper time after the first load must bring a second
        // "loaded" event.
        presenter.setRetryTimes(2);
        assertEquals("Low Ecpm First", load("native-priority"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(listener.events, "loaded") == 2;
            }
        });
    }
}
