package com.we.sdk.core.internal.creative;

import android.content.Context;

/**
 * Sets up what creatives need at start-up: the device id their macros carry.
 */
public class CreativeManager {

    /**
     * Must run before creative URLs need a device id.
     */
    public static void init(Context context) {
        DeviceIdHelper.init(context);
    }
}
