/*
 * Runs the same checks against two VideoDownloader classes, one in the exchange package and one in
 * core. Downloading a URL twice must succeed both times with a single server request, and a URL
 * whose size parameter is 26214401 must give false. Each helper starts a download, then blocks on
 * a one-slot queue until the callback posts its result.
 */
package com.we.sdk.exchange;

import com.we.sdk.PlatformRule;
import com.we.sdk.exchange.inner.vast.cache.VideoDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Both VideoDownloaders, on the exchange's video cache.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {
    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * With capacity 1, each helper takes its result before the next download starts; a callback
     * that fired twice would make add throw on the full queue.
     */
    private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(1);

    private boolean exchangeDownload(String url) throws InterruptedException {
        VideoDownloader.download(RuntimeEnvironment.getApplication(), url, new VideoDownloader.DownloadCallback() {
            @Override
            public void onComplete(boolean result) {
                results.add(result);
            }
        });
        // If no result comes within 10 s, poll returns null, and unboxing it to boolean throws
        // NullPointerException, which fails the test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private boolean coreDownload(String url) throws InterruptedException {
        com.we.sdk.core.internal.creative.vast.download.VideoDownloader.download(RuntimeEnvironment.getApplication(), url,
                new com.we.sdk.core.internal.creative.vast.download.VideoDownloader.DownloadCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        results.add(success);
                    }
                });
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void exchangeCopyCachesAVideoOnceAndRefusesOnePastTheCap() throws Exception {
        String url = "http://cdn.adplatform.example/videos/exchange.mp4";
        assertTrue(exchangeDownload(url));
        assertTrue(exchangeDownload(url));
        // Two successful downloads with one server request show that the second was served from
        // the cache.
        assertEquals(1, platform.server.getRequests("/videos/exchange.mp4").size());
        assertFalse(exchangeDownload("http://cdn.adplatform.example/videos/huge.mp4?size=26214401"));
    }

    @Test
    public void coreCopyCachesAVideoOnceAndRefusesOnePastTheCap() throws Exception {
        String url = "http://cdn.adplatform.example/videos/core.mp4";
        assertTrue(coreDownload(url));
        assertTrue(coreDownload(url));
        assertEquals(1, platform.server.getRequests("/videos/core.mp4").size());
        assertFalse(coreDownload("http://cdn.adplatform.example/videos/huge.mp4?size=26214401"));
    }
}
