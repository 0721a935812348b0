/*
 * Downloads a video into CacheService on a background thread and reports the outcome through a
 * callback. It first checks whether the URL already has a cached file on disk. If not, it fetches
 * the video over HTTP, rejects non-2xx responses and bodies declared larger than 25 MiB, and
 * streams the rest into the cache. The callback runs on the worker thread, not on the main thread.
 */
package com.we.sdk.core.internal.creative.vast.download;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.exchange.inner.vast.cache.CacheService;
import com.we.sdk.exchange.inner.vast.cache.HttpUtils;
import com.we.sdk.exchange.inner.vast.cache.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloader {

    public interface DownloadCallback {

        void onComplete(boolean success);

    }

    public static void download(final Context context,final String videoUrl, final DownloadCallback callback) {

        // Each call builds its own cached thread pool for one task. The callback may be null.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new Runnable() {
            @Override public void run() {
                // The cache is initialized on the worker thread before any lookup or put.
                CacheService.init(context);
                if (isVideoCached(videoUrl)) {
                    notifyComplete(callback, true);
                    return;
                }

                HttpURLConnection connection = null;
                BufferedInputStream inputStream = null;

                try {
                    connection = HttpUtils.openConnection(videoUrl);
                    inputStream = new BufferedInputStream(connection.getInputStream());

                    int responseCode = connection.getResponseCode();
                    if (responseCode < 200 || responseCode >= 300) {
                        LogUtil.d("VideoDownloader", "VideoDownloader encountered unexpected statusCode: " + responseCode);
                        notifyComplete(callback, false);
                        return;
                    }

                    // getContentLength() gives -1 when the server sends no length, and -1 passes
                    // this check. Example: 30 MiB is 31457280 bytes and is rejected, while exactly
                    // 26214400 bytes is accepted.
                    int videoSizeBytes = connection.getContentLength();
                    if (videoSizeBytes > 25 * 1024 * 1024) {
                        LogUtil.d("VideoDownloader", String.format("VideoDownloader encountered video larger than disk cap. (%d bytes / %d maximum).", videoSizeBytes, 25 * 1024 * 1024));
                        notifyComplete(callback, false);
                        return;
                    }

                    // The reported result is whatever CacheService.put returns.
                    boolean cached = CacheService.put(videoUrl, inputStream);
                    notifyComplete(callback, cached);
                } catch (Exception | Error e) {
                    LogUtil.d("VideoDownloader", "VideoDownloader task threw an internal exception: " + e.getMessage());
                    notifyComplete(callback, false);
                } finally {
                    IoUtils.closeQuietly(inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }

            private void notifyComplete(DownloadCallback callback, boolean status) {
                if (null != callback) {
                    callback.onComplete(status);
                }
            }
        });
    }

    private static boolean isVideoCached(String videoUrl) {
        // Counts as cached only when the cache has an entry, its path is non-empty, and the file
        // still exists. A deleted file therefore leads to a fresh download.
        if (CacheService.contains(videoUrl)) {
            String location = CacheService.getFilePath(videoUrl);
            if (TextUtils.isEmpty(location)) {
                return false;
            } else {
                return new File(location).exists();
            }
        }
        return false;
    }

}
