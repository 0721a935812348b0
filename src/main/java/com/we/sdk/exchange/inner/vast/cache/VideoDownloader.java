package com.we.sdk.exchange.inner.vast.cache;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.exchange.util.ExchangeLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

public class VideoDownloader {
    /**
     * A cap placed on the file size of cached videos, in bytes.
     * Kept at 25 MB.
     */
    private static final int MAX_VIDEO_CACHE_SIZE = 26214400;

    public interface DownloadCallback {
        void onComplete(boolean result);
    }

    /**
     * Main method to kick off a cache video download task.
     */
    public static void download(final Context context, final String url, final DownloadCallback callback) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The cache may not be open yet; if it fails to open, put returns false and the
                // callback reports failure.
                CacheService.warmUp(context);
                if (isCached(url)) {
                    notifyResult(callback, true);
                } else {
                    BufferedInputStream inputStream = null;
                    HttpURLConnection connection = null;

                    try {
                        connection = HttpUtils.openConnection(url);
                        inputStream = new BufferedInputStream(connection.getInputStream());

                        // check the statusCode and reject if unexpected
                        int statusCode = connection.getResponseCode();
                        // Only 2xx responses are cached.
                        if (statusCode < 200 || statusCode >= 300) {
                            ExchangeLog.log("VideoDownloader", "VideoDownloader encountered unexpected statusCode: " + statusCode);
                            notifyResult(callback, false);
                            return;
                        }

                        // reject any video that would be too large to cache
                        int videoSize = connection.getContentLength();
                        if (videoSize > MAX_VIDEO_CACHE_SIZE) {
                            ExchangeLog.log("VideoDownloader",
                                    String.format("VideoDownloader encountered video larger than disk cap. (%d bytes / %d maximum).", videoSize, MAX_VIDEO_CACHE_SIZE));
                            notifyResult(callback, false);
                            return;
                        }

                        boolean isSuccess = CacheService.put(url, inputStream);
                        notifyResult(callback, isSuccess);
                    } catch (Exception | Error e) {
                        ExchangeLog.log("VideoDownloader", "VideoDownloader task threw an internal exception: " + e.getMessage());
                        notifyResult(callback, false);
                    } finally {
                        IoUtils.closeQuietly(inputStream);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }

            private void notifyResult(DownloadCallback callback, boolean result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        });

    }

    /**
     * Checks to see if the given URL has associated video already available or cached.
     *
     * @return <code>true</code> if the asset URL points to an existing file. <code>false</code>
     * otherwise.
     */
    private static boolean isCached(String videoUrl) {
        // The entry must exist in the cache index and also have its file on disk; a missing file
        // counts as not cached and is downloaded again.
        if (CacheService.contains(videoUrl)) {
            String path = CacheService.getFilePath(videoUrl);
            return !TextUtils.isEmpty(path) && new File(path).exists();
        }

        return false;
    }
}
