package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.we.sdk.core.api.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Device's identifiers retrieving helper.
 */
public class DeviceIds {

    /**
     * Written by the background task in fetchId and read by later calls; it holds the last value
     * AdvertisingIdReader returned, which may be null.
     */
    private static String cachedAdvertisingId = null;

    /**
     * Callback of the device's advertising identifier
     */
    public interface IdCallback {

        /**
         * Receives the advertising identifier of the device
         *
         * @param id The identifier, or null if it could not be read.
         */
        void onResult(@Nullable String id);

    }

    /**
     * Get the Android Id of the device
     *
     * @param context Context
     * @return String
     */
    public static @Nullable
    String getAndroidId(Context context) {
        // An empty string is turned into null so callers only have to test for null.
        String id = AndroidIdProvider.create(context).getAndroidId();
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d("Utils", "AndroidId: " + id);
        } else {
            id = null;
        }
        return id;
    }

    /**
     * Delivers the cached id at once if there is one, then reads it again on a
     * background thread and delivers the result.
     */
    public static void fetchId(@NonNull final Context context,
                               @NonNull final IdCallback callback) {
        // When a cached id exists the callback fires twice: once here on the caller's thread and
        // once more from the background task.
        if (cachedAdvertisingId != null) {
            callback.onResult(cachedAdvertisingId);
        }
        // Each call builds a new pool that is never shut down.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdReader reader = AdvertisingIdReader.create(context);
                    cachedAdvertisingId = reader.read();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Runs on the pool thread, not the main thread, and may deliver null when no id
                // was ever read.
                callback.onResult(cachedAdvertisingId);
            }
        });
    }

}
