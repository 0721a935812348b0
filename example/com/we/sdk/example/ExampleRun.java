/*
 * Starts a PlatformServer and builds ExampleActivity through setup(), so its onCreate initializes
 * the SDK. It then waits up to ten seconds for a host list to be stored and prints the report. The
 * finally block stops the server even when setup or the wait throws.
 */
package com.we.sdk.example;

import android.os.Looper;

import com.we.sdk.core.internal.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the platform's stand-in and prints its report.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // Idling the main looper runs the tasks posted to it. If the deadline passes first,
            // the report prints whatever has been stored so far.
            while (SpUtil.getDefault().getString("host_list").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("\n" + activity.report() + "\n");
        } finally {
            server.stop();
        }
    }
}
