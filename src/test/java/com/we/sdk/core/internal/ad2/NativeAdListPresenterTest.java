/*
 * Tests NativeAdListPresenter end to end. The load helper sets position 3 and the small layout,
 * then starts loading. The first test waits for "loaded" and fetches the ads. It stacks their
 * views in a vertical LinearLayout and waits for one "shown" event per ad. The second test expects
 * a unit whose natives all fail to report "failed" without ever reporting "loaded". Both tests
 * share one RecordingAdListener field, and setUp initializes the SDK with "demo-app" and takes a
 * visible activity before any load.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.sdk.PlatformRule;
import com.we.sdk.R;
import com.we.sdk.RecordingAdListener;
import com.we.sdk.core.api.ad.nativead.NativeAdData;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NativeAdListPresenterTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    private Activity activity;
    private final RecordingAdListener listener = new RecordingAdListener();

    @Before
    public void setUp() {
        platform.initSdk("demo-app");
        activity = PlatformRule.visibleActivity();
    }

    /**
     * Every setter runs before load(). The position of 3 set here is the count the first test
     * expects back from fetchAdUnit.
     */
    private NativeAdListPresenter load(String adUnitId) {
        NativeAdListPresenter presenter = new NativeAdListPresenter(activity);
        presenter.setPosition(3);
        presenter.setNativeLayout(NativeAdLayout.getSmallLayout());
        presenter.setAdUnitId(adUnitId);
        presenter.setListener(listener);
        presenter.load();
        return presenter;
    }

    @Test
    public void listGivesAsManyAdsAsItsPositionAndTheirViewsShow() throws Exception {
        NativeAdListPresenter presenter = load("gdt-native-list");
        PlatformRule.waitFor(listener.heard("loaded"));
        List<NativeAdData> ads = presenter.fetchAdUnit();
        assertEquals(3, ads.size());

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (NativeAdData ad : ads) {
            list.addView(ad.getView(activity));
        }
        // The views are attached to the visible activity before the wait. The wait ends only when
        // the listener has recorded "shown" three times, once per ad.
        activity.setContentView(list);
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(listener.events, "shown") == 3;
            }
        });
        // Child index 2 is the third view added in the loop above, so this reads the title of the
        // third ad.
        TextView title = list.getChildAt(2).findViewById(R.id.wesdk_native_title_text);
        assertEquals("GDT ad 1 of 3101", title.getText().toString());
    }

    @Test
    public void listWhoseNativesAllFailIsALoadFailure() throws Exception {
        load("gdt-native-list-empty-pos");
        PlatformRule.waitFor(listener.heard("failed"));
        // Besides reaching "failed", the listener must never have recorded "loaded".
        assertFalse(listener.events.contains("loaded"));
    }
}
