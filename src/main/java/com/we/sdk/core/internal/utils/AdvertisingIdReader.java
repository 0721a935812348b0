package com.we.sdk.core.internal.utils;

import android.content.Context;

/**
 * Reads the advertising id through Google Play services when the app ships them; read() throws
 * where they are missing.
 */
class AdvertisingIdReader {

    private final Context context;

    private AdvertisingIdReader(Context context) {
        this.context = context;
    }

    static AdvertisingIdReader create(Context context) {
        return new AdvertisingIdReader(context);
    }

    /**
     * Reached by reflection so the SDK needs no Play services at build time; the call blocks and
     * is not allowed on the main thread.
     */
    String read() throws Exception {
        Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        return (String) info.getClass().getMethod("getId").invoke(info);
    }
}
