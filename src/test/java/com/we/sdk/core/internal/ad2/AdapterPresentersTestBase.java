/*
 * Shared setup for tests that drive a network's adapters through the SDK's presenters. Each test
 * starts with an initialized SDK and a visible activity. It loads through a presenter with a fresh
 * RecordingAdListener and waits for that listener's events. It can also move the main looper's
 * clock forward or search a view tree for the network's StandInAdView.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.PlatformRule;
import com.we.sdk.RecordingAdListener;

import org.junit.Before;
import org.junit.Rule;

import java.time.Duration;

import standin.StandInAdView;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of a network's adapters through the presenters share.
 */
public abstract class AdapterPresentersTestBase {
    @Rule
    public PlatformRule platform = new PlatformRule();

    protected Activity activity;
    protected RecordingAdListener listener = new RecordingAdListener();

    @Before
    public void setUp() {
        platform.initSdk("demo-app");
        activity = PlatformRule.visibleActivity();
    }

    protected void load(BaseAdLoader<?> loader, String adUnitId) throws Exception {
        // A fresh listener for each load, so events from an earlier load in the same test do not
        // satisfy heard; subclasses read listener after this returns.
        listener = new RecordingAdListener();
        loader.setAdUnitId(adUnitId);
        loader.setListener(listener);
        loader.load();
        PlatformRule.waitFor(listener.heard("loaded"));
    }

    protected void assertNativeLoadFails(String adUnitId) throws Exception {
        NativeAdPresenter presenter = new NativeAdPresenter(activity);
        listener = new RecordingAdListener();
        presenter.setAdUnitId(adUnitId);
        presenter.setListener(listener);
        presenter.load();
        PlatformRule.waitFor(listener.heard("failed"));
        // waitFor only needs failed to be present, so loaded is checked separately to be absent.
        assertFalse(listener.events.contains("loaded"));
    }

    protected void advance(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due, for example a
        // 5000 ms splash or video timer.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The network stand-in's ad view in view, or null.
     */
    protected static StandInAdView adViewIn(View view) {
        // A depth-first search where the first match in child order wins.
        if (view instanceof StandInAdView) {
            return (StandInAdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StandInAdView found = adViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
