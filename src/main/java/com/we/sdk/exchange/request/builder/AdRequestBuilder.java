/*
 * Builds the exchange's bid request as a JSON string, and the URL it is posted to. build puts the
 * SDK's app id and the package name into an app object. It puts the user agent, the device id and
 * Build fields into a device object. It adds one impression with id "1" carrying the ad type, size
 * and floor, and wraps all of it under a fresh random request id. endpoint joins the bid path onto
 * the host stored under current_host in shared preferences.
 */
package com.we.sdk.exchange.request.builder;

import android.content.Context;
import android.os.Build;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.internal.creative.DeviceIdHelper;
import com.we.sdk.core.internal.utils.ApiClient;
import com.we.sdk.core.internal.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The exchange's bid request: the app and the device, and one impression of the ad type with its
 * size in dp and its bid floor.
 */
public class AdRequestBuilder {

    public static String build(Context context, int width, int height, float bidFloor) {
        // The four-argument form always asks for a banner impression.
        return build(context, width, height, bidFloor, "banner");
    }

    /**
     * adType is written into the impression's type field as given, with no check against known
     * types.
     */
    public static String build(Context context, int width, int height, float bidFloor, String adType) {
        try {
            JSONObject app = new JSONObject()
                    .put("id", WeSdk.getDefault().getAppId())
                    .put("bundle", context.getPackageName());
            JSONObject device = new JSONObject()
                    .put("ua", ApiClient.getUserAgent(context))
                    .put("ifa", DeviceIdHelper.getDeviceId())
                    .put("os", "android")
                    .put("osv", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL);
            JSONObject imp = new JSONObject()
                    .put("id", "1")
                    .put("type", adType)
                    .put("w", width)
                    .put("h", height)
                    .put("bidfloor", bidFloor);
            // A new random UUID on each call gives every built request its own id, even for the
            // same slot and size.
            return new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("app", app)
                    .put("device", device)
                    .put("imp", new JSONArray().put(imp))
                    .toString();
        } catch (JSONException e) {
            // JSONException from put, for example for a NaN or infinite bidFloor, is rethrown
            // unchecked, so callers need not catch it.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The bid endpoint on the platform's current host.
     */
    public static String endpoint() {
        // current_host is read on each call, so a change to it takes effect for the next bid
        // without rebuilding anything.
        return SpUtil.getDefault().getString("current_host") + "/v2/exchange/bid";
    }
}
