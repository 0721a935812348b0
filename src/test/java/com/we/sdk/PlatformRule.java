package com.we.sdk;

import android.app.Activity;
import android.os.Looper;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import platform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the platform's stand-in for one test, and initializes the SDK against it.
 */
public class PlatformRule extends ExternalResource {
    /**
     * A new server is started by before() for every test.
     */
    public PlatformServer server;

    @Override
    protected void before() throws Throwable {
        server = PlatformServer.start();
    }

    /**
     * Lets the test's requests end while the server still answers them: one failing afterwards
     * would set off the SDK's host failover while the next test runs.
     */
    @Override
    protected void after() {
        // Stops once no new request has arrived over one 150 ms pause, or after 5 s. Idling the
        // main looper before and after the pause lets its callbacks send any follow-up requests.
        try {
            long end = System.currentTimeMillis() + 5000;
            int seen;
            do {
                seen = server.getRequests().size();
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(150);
                shadowOf(Looper.getMainLooper()).idle();
            } while (seen != server.getRequests().size() && System.currentTimeMillis() < end);
        } catch (InterruptedException ignore) {
        }
        WeSdk.getDefault().release();
        server.stop();
    }

    public void initSdk(String appId) {
        WeSdk.getDefault().initialize(RuntimeEnvironment.getApplication(),
                new WeSdkConfiguration.Builder().setAppId(appId).build());
    }

    /**
     * A started Activity whose window shows. Robolectric adds an app's window as not visible, so
     * views in it would never see their window become visible.
     */
    public static Activity visibleActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // handleAppVisibility is not public API, hence the reflective call on the window's
        // ViewRootImpl.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }

    /**
     * True once the server got a request with this path.
     */
    public Callable<Boolean> requested(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getRequests(path).isEmpty();
            }
        };
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until condition holds; fails after ten
     * seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. idleFor moves the looper's own clock 10 ms per step, so
        // delayed tasks and retries come due, and the sleep gives background threads real time to
        // answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
