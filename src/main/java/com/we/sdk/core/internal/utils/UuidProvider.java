/*
 * Builds a device-and-app identifier from ANDROID_ID, package name and app id, stores it under the
 * uuid preference and returns it. Each request rebuilds the value, so the stored one follows any
 * change in those inputs.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.core.api.WeSdk;

import java.util.UUID;

public class UuidProvider {

    private static synchronized String buildUuid(Context context) {
        String androidId = AndroidIdProvider.create(context).getAndroidId();
        String packageName = context.getPackageName();
        String appId = WeSdk.getDefault().getAppId();
        packageName = TextUtils.isEmpty(packageName) ? "" : packageName;
        appId = TextUtils.isEmpty(appId) ? "" : appId;
        androidId = TextUtils.isEmpty(androidId) ? "" : androidId;
        String md5String = Md5Util.md5(androidId + "|" + packageName + "|" + appId);
        long first = md5String.hashCode();
        // The low half mixes androidId's hash in the top 32 bits with the other two hashes masked
        // to unsigned 32-bit values, packageName's shifted left by 16.
        long second = ((long) (androidId.hashCode()) << 32) | ((packageName.hashCode() & 0xffffffffL) << 16)
                | (appId.hashCode() & 0xffffffffL);
        return new UUID(first, second).toString();
    }

    private static String getOrCreateUuid(Context context) {
        String storedUuid = SpUtil.getDefault().getString("uuid");
        if (TextUtils.isEmpty(storedUuid)) {
            String uuid = buildUuid(context);
            SpUtil.getDefault().putString("uuid", uuid);
            return uuid;
        } else {
            String newUuid = buildUuid(context);
            // Compares digests of the two strings, so the stored value is replaced exactly when
            // the rebuilt one differs.
            if (!Md5Util.md5(storedUuid).equals(Md5Util.md5(newUuid))) {
                SpUtil.getDefault().putString("uuid", newUuid);
                return newUuid;
            }
            return storedUuid;
        }
    }

    public static String getUuid(Context context) {
        return getOrCreateUuid(context);
    }
}
