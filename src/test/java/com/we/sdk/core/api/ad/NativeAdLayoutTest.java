/*
 * Checks the native ad layout templates and the policies that choose between them. Each template
 * is inflated into a visible activity and must keep its title hidden until a title is set. A
 * sequence policy is then exercised through a NativeAdPresenter on a real load, and a random
 * policy's picks are checked to come only from its own layouts.
 */
package com.we.sdk.core.api.ad;

import android.app.Activity;
import android.view.View;

import com.we.sdk.PlatformRule;
import com.we.sdk.R;
import com.we.sdk.RecordingAdListener;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativead.layout.RandomNativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.SequenceNativeAdLayoutPolicy;
import com.we.sdk.core.internal.ad2.NativeAdPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLayoutTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    @Test
    public void everyTemplateHoldsItsSlotsHiddenUntilFilled() {
        // One activity serves all ten templates, each inflated in turn into it.
        Activity activity = PlatformRule.visibleActivity();
        List<NativeAdLayout> templates = Arrays.asList(NativeAdLayout.getLargeLayout1(),
                NativeAdLayout.getLargeLayout2(), NativeAdLayout.getLargeLayout3(), NativeAdLayout.getLargeLayout4(),
                NativeAdLayout.getMediumLayout(), NativeAdLayout.getSmallLayout(), NativeAdLayout.getFullLayout1(),
                NativeAdLayout.getFullLayout2(), NativeAdLayout.getFullLayout3(), NativeAdLayout.getFullLayout4());
        for (NativeAdLayout layout : templates) {
            layout.inflate(activity);
            assertNotNull(layout.getAdChoicesLayout());
            // Before any setter runs, the title is GONE; the setters below must make it VISIBLE.
            assertEquals(View.GONE, layout.getTitle().getVisibility());
            layout.setTitle("title");
            layout.setBody("body");
            layout.setCallToAction("go");
            assertEquals(View.VISIBLE, layout.getTitle().getVisibility());
            assertEquals(View.VISIBLE, layout.getCallToAction().getVisibility());
        }
    }

    @Test
    public void policiesChooseAmongTheirLayouts() throws Exception {
        NativeAdLayout small = NativeAdLayout.getSmallLayout();
        NativeAdLayout large = NativeAdLayout.getLargeLayout2();
        // The sequence policy is built with small first, then large, and hands them out in that
        // order.
        INativeAdLayoutPolicy sequence = new SequenceNativeAdLayoutPolicy.Builder().add(small).add(large).build();

        platform.initSdk("demo-app");
        Activity activity = PlatformRule.visibleActivity();
        RecordingAdListener listener = new RecordingAdListener();
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        presenter.setAdUnitId("native-creative");
        // The presenter asks this policy for its layout when the ad loads, which uses up the
        // policy's first pick.
        presenter.setLayoutPolicy(sequence);
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("loaded"));
        View view = presenter.getView();
        assertNotNull(view.findViewById(R.id.wesdk_native_title_text));
        // A title but no media view marks this view as built from the small layout, the sequence's
        // first pick.
        assertNull("the small layout has no media view", view.findViewById(R.id.wesdk_native_mediaview_layout));
        // The load took small, so the policy now gives large and then wraps back to small.
        assertSame(large, sequence.getNativeAdLayout(null));
        assertSame(small, sequence.getNativeAdLayout(null));

        INativeAdLayoutPolicy random = new RandomNativeAdLayoutPolicy.Builder().add(small).add(large).build();
        // Ten draws check only that each pick is one of the two layouts, not how often each
        // appears.
        for (int i = 0; i < 10; i++) {
            NativeAdLayout chosen = random.getNativeAdLayout(null);
            assertTrue(chosen == small || chosen == large);
        }
        // A random policy with no layouts returns null rather than throwing.
        assertNull(new RandomNativeAdLayoutPolicy.Builder().build().getNativeAdLayout(null));
    }
}
