package com.we.sdk;

import android.os.Looper;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import platform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the platform's stand-in for one test, and initializes the SDK against it.
 */
public class PlatformRule extends ExternalResource {
    public PlatformServer server;

    @Override
    protected void before() throws Throwable {
        server = PlatformServer.start();
    }

    @Override
    protected void after() {
        WeSdk.getDefault().release();
        server.stop();
    }

    public void initSdk(String appId) {
        WeSdk.getDefault().initialize(RuntimeEnvironment.getApplication(),
                new WeSdkConfiguration.Builder().setAppId(appId).build());
    }

    /**
     * Runs the main looper until condition holds, failing after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
