/*
 * Robolectric tests of SDK startup against the platform server held by PlatformRule. They cover
 * initialization and the config requests it sends, reporting or keeping crash files and failed
 * tracking requests at a later start, and delivery of activity lifecycle events. They also cover
 * refusal of an empty app id, host failover for config and track-report requests, and a reply
 * whose data does not decrypt. Several tests call initSdk twice to act out a later start within
 * one test, and poll the server's request log or the crash and track files through
 * PlatformRule.waitFor while the main looper runs.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.os.Looper;

import com.we.sdk.PlatformRule;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.common.crash.CrashManager;
import com.we.sdk.core.common.http.track.file.TrackFileManager;
import com.we.sdk.core.http.HttpResponse;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.http.ResponseHandler;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.tracker.RequestTracker;
import com.we.sdk.core.internal.utils.ApiClient;
import com.we.sdk.core.internal.utils.FileUtil;
import com.we.sdk.core.internal.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeSdkStartupTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * The thread throws and is joined, and an uncaught-exception handler runs on the dying thread.
     * So any handler the SDK installed has finished by the time this returns.
     */
    private static void crashAThread() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        thread.start();
        thread.join();
    }

    @Test
    public void initializeFetchesHostConfigThenMediationConfig() throws Exception {
        platform.initSdk("demo-app");

        assertTrue(WeSdk.getDefault().isInited());
        assertEquals("demo-app", WeSdk.getDefault().getAppId());
        // initSdk passes the Application, not an Activity, so no activity is known yet.
        assertNull(WeSdk.getDefault().getActivity());
        SpUtil sp = SpUtil.getDefault();
        assertFalse(sp.getString("uuid").isEmpty());
        // Waiting for the medc request gives the earlier skc reply time to be handled before its
        // stored values are checked.
        PlatformRule.waitFor(platform.requested("/v2/ska/medc/"));
        assertEquals(600, sp.getLong("refresh_interval"));
        // Index 1 of host_list is the second host, the one the failover test below moves to.
        assertEquals("http://sdk2.adplatform.example", new JSONArray(sp.getString("host_list")).get(1));
        assertEquals("http://track.adplatform.example", sp.getString("current_track"));
        assertEquals("http://event.adplatform.example", sp.getString("current_crash"));

        // This is the first skc request the server recorded. Its uid parameter must match the uuid
        // already stored in preferences.
        PlatformServer.Request config = platform.server.getRequests("/v2/ska/skc/").get(0);
        assertEquals("GET", config.method);
        assertEquals("sdk.adplatform.example", config.uri.getHost());
        assertEquals(sp.getString("uuid"), config.params.get("uid"));
        assertEquals("3", config.params.get("sdk_ver"));
    }

    @Test
    public void crashOfAnEarlierRunIsReportedAtTheNextStartAndDeleted() throws Exception {
        platform.initSdk("demo-app");
        crashAThread();
        // The handler installed by the first initSdk wrote the crash to one file.
        assertEquals(1, CrashManager.getCrashFiles().size());

        // A second initSdk acts as the next start, which sends the stored crash as a report.
        platform.initSdk("demo-app");
        // The file is removed only once the report has succeeded, so its absence marks the end of
        // the upload.
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CrashManager.getCrashFiles().isEmpty();
            }
        });
        PlatformServer.Request report = platform.server.getRequests("/v2/crash/crash").get(0);
        assertEquals("POST", report.method);
        // The report body is JSON whose stack field holds the thrown exception's trace, including
        // its message.
        assertTrue(new JSONObject(report.body).getString("stack").contains("boom"));
    }

    @Test
    public void crashFileStaysWhenItsReportFails() throws Exception {
        platform.initSdk("demo-app");
        crashAThread();
        // Both crash hosts are down, so the report fails on each of them.
        platform.server.setHostDown("event.adplatform.example", true);
        platform.server.setHostDown("event2.adplatform.example", true);

        platform.initSdk("demo-app");
        PlatformRule.waitFor(platform.requested("/v2/crash/crash"));
        // lets the dropped report's retries end and its failure come back
        Thread.sleep(500);
        // Waiting for medc as well lets the second start finish its work before the file count is
        // checked; the file must still be there.
        PlatformRule.waitFor(platform.requested("/v2/ska/medc/"));
        assertEquals(1, CrashManager.getCrashFiles().size());
    }

    @Test
    public void trackingRequestThatFailsIsResentAtTheNextStart() throws Exception {
        platform.initSdk("demo-app");
        platform.server.setHostDown("track.adplatform.example", true);
        // With the track host down, this request fails and is saved as a single track file.
        RequestTracker.track("http://track.adplatform.example/imp?id=7");
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TrackFileManager.getTrackFiles().size() == 1;
            }
        });

        // The host is back up before the next start, so the resend succeeds and the file is
        // removed.
        platform.server.setHostDown("track.adplatform.example", false);
        platform.initSdk("demo-app");
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TrackFileManager.getTrackFiles().isEmpty();
            }
        });
        List<PlatformServer.Request> sent = platform.server.getRequests("/imp");
        // The last /imp request is the resend, and its id query parameter matches the original
        // request's value.
        assertEquals("7", sent.get(sent.size() - 1).params.get("id"));
    }

    @Test
    public void activityEventsReachRegisteredListeners() {
        platform.initSdk("demo-app");
        final List<String> events = new ArrayList<>();
        LifecycleListener listener = new LifecycleListener() {
            public void onCreate(Activity activity) { events.add("create"); }
            public void onStart(Activity activity) { events.add("start"); }
            public void onResume(Activity activity) { events.add("resume"); }
            public void onPause(Activity activity) { events.add("pause"); }
            public void onStop(Activity activity) { events.add("stop"); }
            public void onDestroy(Activity activity) { events.add("destroy"); }
            public void onBackPressed(Activity activity) { events.add("back"); }
        };
        LifecycleManager.getInstance().register(listener);
        // Drives one activity through its whole lifecycle: setup gives create, start and resume,
        // and the pause, stop and destroy steps follow.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // Back press comes in through WeSdk rather than from the activity, and reaches listeners
        // even with a null activity.
        WeSdk.getDefault().onBackPressed(null);
        // Unregistering stops the LifecycleManager singleton from holding this listener after the
        // test.
        LifecycleManager.getInstance().unregister(listener);

        // Events are recorded in call order, so this comparison checks the sequence as well as the
        // set.
        assertEquals("[create, start, resume, pause, stop, destroy, back]", events.toString());
    }

    @Test
    public void releaseStopsCrashRecording() throws Exception {
        platform.initSdk("demo-app");
        WeSdk.getDefault().release();
        crashAThread();
        // A new initSdk would report any crash file that had been written; after release, none
        // must exist.
        platform.initSdk("demo-app");
        assertTrue(CrashManager.getCrashFiles().isEmpty());
    }

    @Test
    public void emptyAppIdIsRefused() {
        try {
            // The empty string counts as a missing app id, which the exception message calls null.
            platform.initSdk("");
            fail();
        } catch (WeSdkConfiguration.WeSdkRuntimeException e) {
            assertEquals("AppId is null", e.getMessage());
        }
        assertFalse(WeSdk.getDefault().isInited());
    }

    @Test
    public void configFetchWithoutReplyMovesToTheNextHost() throws Exception {
        // Preferences are initialized by hand so host_list can be stored before the SDK starts and
        // then read as its host list.
        SpUtil.getDefault().init(RuntimeEnvironment.getApplication());
        SpUtil.getDefault().putString("host_list",
                "[\"http://sdk.adplatform.example\",\"http://sdk2.adplatform.example\"]");
        platform.server.setHostDown("sdk.adplatform.example", true);

        platform.initSdk("demo-app");
        PlatformRule.waitFor(platform.requested("/v2/ska/medc/"));
        // With the first host giving no reply, current_host moves to the second host, and the medc
        // request goes there too.
        assertEquals("http://sdk2.adplatform.example", SpUtil.getDefault().getString("current_host"));
        assertEquals("sdk2.adplatform.example", platform.server.getRequests("/v2/ska/medc/").get(0).uri.getHost());

        // the next start, once the kept replies have expired, begins at the host that answered
        final File kept = FileUtil.getCacheFile(RuntimeEnvironment.getApplication(), "wesdk_http");
        // Waits until two replies have been kept in the wesdk_http cache directory, then deletes
        // them, so the next start cannot reuse them and must fetch again.
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept.listFiles().length == 2;
            }
        });
        for (File reply : kept.listFiles()) {
            reply.delete();
        }
        // Counts the skc requests to the first host before the next start; that count must not
        // grow, showing the start began at the second host.
        int toFirstHost = requestsTo("/v2/ska/skc/", "sdk.adplatform.example");
        platform.initSdk("demo-app");
        PlatformRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A second medc request marks the end of the second start's config fetch.
                return platform.server.getRequests("/v2/ska/medc/").size() == 2;
            }
        });
        assertEquals(toFirstHost, requestsTo("/v2/ska/skc/", "sdk.adplatform.example"));
    }

    @Test
    public void configFailoverEndsWhenEveryHostFails() throws Exception {
        SpUtil.getDefault().init(RuntimeEnvironment.getApplication());
        SpUtil.getDefault().putString("host_list",
                "[\"http://sdk.adplatform.example\",\"http://sdk2.adplatform.example\"]");
        platform.server.setHostDown("sdk.adplatform.example", true);
        platform.server.setHostDown("sdk2.adplatform.example", true);

        platform.initSdk("demo-app");
        // Waits until the second host has had four skc requests; the looper then runs another
        // second so any further failover attempt would be counted.
        PlatformRule.waitFor(sentAtLeast(4, "/v2/ska/skc/", "sdk2.adplatform.example"));
        runMainLooperFor(1000);
        // each host once: the client's retry and the JDK's resend of a dropped GET make four requests
        assertEquals(4, requestsTo("/v2/ska/skc/", "sdk.adplatform.example"));
        assertEquals(4, requestsTo("/v2/ska/skc/", "sdk2.adplatform.example"));
    }

    @Test
    public void trackReportFailoverEndsWhenEveryTrackHostFails() throws Exception {
        platform.initSdk("demo-app");
        // Lets the startup config finish so current_track is set before the track hosts go down.
        PlatformRule.waitFor(platform.requested("/v2/ska/medc/"));
        platform.server.setHostDown("track.adplatform.example", true);
        platform.server.setHostDown("track2.adplatform.example", true);

        ApiClient.reportTrack("/v2/track/shown");
        // Both track hosts fail, and the counts below show the report moves to the second host and
        // then stops.
        PlatformRule.waitFor(sentAtLeast(4, "/v2/track/shown", "track2.adplatform.example"));
        runMainLooperFor(1000);
        assertEquals(4, requestsTo("/v2/track/shown", "track.adplatform.example"));
        assertEquals(4, requestsTo("/v2/track/shown", "track2.adplatform.example"));
    }

    /**
     * A condition for waitFor that holds once at least count requests with this path have reached
     * host.
     */
    private Callable<Boolean> sentAtLeast(final int count, final String path, final String host) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestsTo(path, host) >= count;
            }
        };
    }

    /**
     * Counts the server's recorded requests on path whose URI host equals host; the host is
     * compared without scheme or port.
     */
    private int requestsTo(String path, String host) {
        int count = 0;
        for (PlatformServer.Request request : platform.server.getRequests(path)) {
            if (request.uri.getHost().equals(host)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike waitFor, runs only the main-looper tasks already due, without moving its clock, for a
     * fixed stretch of wall-clock time.
     */
    private static void runMainLooperFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void replyWhoseDataDoesNotDecryptSucceedsWithoutData() {
        platform.initSdk("demo-app");
        final List<HttpResponse<String>> responses = new ArrayList<>();
        // ResponseHandler is fed a reply by hand, so no request is sent.
        new ResponseHandler<String>(new ResponseCallback<String>() {
            @Override
            public <R extends HttpResponse<String>> void onResponse(R response) {
                responses.add(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                fail();
            }
        }) {
            @Override
            public String fromJson(JSONObject obj) {
                // fromJson would give "parsed", but data is asserted null below, so its result is
                // not taken when the data field fails to decrypt.
                return "parsed";
            }
        }.handleResponse(200, new HashMap<String, String>(), "{\"code\":200,\"v\":1,\"data\":\"bm90IGNpcGhlcg==\"}");

        // onResponse ran rather than onFailure, so the reply still counts as a success with code
        // 200.
        assertEquals(200, responses.get(0).code);
        assertNull(responses.get(0).data);
    }
}
