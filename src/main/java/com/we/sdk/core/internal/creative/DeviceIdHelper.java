package com.we.sdk.core.internal.creative;

import android.content.Context;

import com.we.sdk.core.internal.utils.DeviceIds;

/**
 * The device id put into creative URLs: the advertising id once it is read, the Android id until
 * then, "" before CreativeManager.init().
 */
public class DeviceIdHelper {
    /**
     * volatile so a write from the fetchId callback is seen by readers on any thread.
     */
    private static volatile String deviceId = "";

    static void init(Context context) {
        String androidId = DeviceIds.getAndroidId(context);
        if (androidId != null) {
            deviceId = androidId;
        }
        // The Android id is set first so there is a value while the advertising id is fetched; a
        // null result keeps the earlier id.
        DeviceIds.fetchId(context, new DeviceIds.IdCallback() {
            @Override
            public void onResult(String id) {
                if (id != null) {
                    deviceId = id;
                }
            }
        });
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
