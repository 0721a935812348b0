/*
 * Reads ad creative payloads for banner, interstitial, rewarded-video and native ads from a
 * server-supplied string map, logging most values as they are read. It also rewrites placeholder
 * macros in a payload with values from the device and app. The getters are independent map lookups
 * with no shared state. Callers pass whatever text they obtained to replaceMacro as a separate
 * step, and getAdError turns one of the SDK's own error codes plus a message into an AdError.
 */
package com.we.sdk.mediation.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.creative.location.LocationHelper;
import com.we.sdk.core.internal.creative.DeviceIdHelper;
import com.we.sdk.core.internal.creative.Orientation;
import com.we.sdk.core.internal.utils.ApiClient;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CreativeHelper {
    private static final String TAG = "CreativeHelper";
    /**
     * Banner and interstitial share the key strings "html" and "imp_track", and interstitial and
     * rewarded video share "vast", so one map gives the same value to each of those getters.
     */
    private static final String KEY_BANNER_HTML = "html";
    private static final String KEY_BANNER_IMP_TRACK = "imp_track";
    private static final String KEY_INTERSTITIAL_HTML = "html";
    private static final String KEY_INTERSTITIAL_VAST = "vast";
    private static final String KEY_INTERSTITIAL_ORIENTATION = "orientation";
    private static final String KEY_INTERSTITIAL_IMP_TRACK = "imp_track";
    private static final String KEY_REWARDEDVIDEO_VAST = "vast";
    private static final String KEY_NATIVE = "native";

    /**
     * These tokens are matched with replaceAll, which reads its pattern as a regular expression;
     * the %%...%% forms have no metacharacters, so they match literally.
     */
    private static final String MACRO_BUNDLE = "%%BUNDLE%%";
    private static final String MACRO_APPID = "%%APPID%%";
    private static final String MACRO_ADUNIT_ID = "%%ADUNITID%%";
    private static final String MACRO_LINEITEM_ID = "%%LINEITEMID%%";
    private static final String MACRO_DEVICE_ID = "%eudid!";
    private static final String MACRO_IPADDRESS = "%%IPADDRESS%%";
    private static final String MACRO_USER_AGENT = "%%USERAGENT%%";
    private static final String MACRO_LATITUDE = "%%LATITUDE%%";
    private static final String MACRO_LONGITUDE = "%%LONGITUDE%%";

    /**
     * Like the other plain getters, this returns null when the key is absent and applies no
     * default or trimming.
     */
    public static String getBannerHtml(Map<String, String> map) {
        String html = map.get(KEY_BANNER_HTML);
        LogUtil.d(TAG, "Banner Html: " + html);
        return html;
    }

    public static String getBannerImpTrack(Map<String, String> map) {
        String impTrack = map.get(KEY_BANNER_IMP_TRACK);
        LogUtil.d(TAG, "Banner ImpTrack: " + impTrack);
        return impTrack;
    }

    public static String getInterstitialHtml(Map<String, String> map) {
        String html = map.get(KEY_INTERSTITIAL_HTML);
        LogUtil.d(TAG, "Interstitial Html: " + html);
        return html;
    }

    public static String getInterstitialVast(Map<String, String> map) {
        String vast = map.get(KEY_INTERSTITIAL_VAST);
        LogUtil.d(TAG, "Interstitial Vast: " + vast);
        return vast;
    }

    public static String getInterstitialImpTrack(Map<String, String> map) {
        String impTrack = map.get(KEY_INTERSTITIAL_IMP_TRACK);
        LogUtil.d(TAG, "Interstitial ImpTrack: " + impTrack);
        return impTrack;
    }

    /**
     * "1" maps to PORTRAIT and "2" to LANDSCAPE. Any other number, or a missing or empty value,
     * leaves UNDEFINED. The value is not trimmed, so " 1" or "abc" makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public static Orientation getInterstitialOrientation(Map<String, String> map) {
        Orientation orientation = Orientation.UNDEFINED;
        String orientationString = map.get(KEY_INTERSTITIAL_ORIENTATION);
        if (!TextUtils.isEmpty(orientationString)) {
            switch (Integer.valueOf(orientationString)) {
                case 1:
                    orientation = Orientation.PORTRAIT;
                    break;
                case 2:
                    orientation = Orientation.LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * Any exception or error raised while building the JSONObject is caught and printed, so the
     * caller gets null instead and must check for it.
     */
    public static JSONObject getNativeJson(Map<String, String> map) {
        String nativeJson = map.get(KEY_NATIVE);
        LogUtil.d(TAG, "Native Json: " + nativeJson);
        JSONObject nativeObject = null;
        try {
            nativeObject = new JSONObject(nativeJson);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return nativeObject;
    }

    public static String getRewardedVideoVast(Map<String, String> map) {
        String vast = map.get(KEY_REWARDEDVIDEO_VAST);
        LogUtil.d(TAG, "RewardedVideo Vast: " + vast);
        return vast;
    }

    /**
     * Null or empty content is returned unchanged. Each macro is tested with contains before
     * replaceAll, so the package name, device id, location and user agent are fetched only when
     * their token is present.
     */
    public static String replaceMacro(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains(MACRO_BUNDLE)) {
                content = content.replaceAll(MACRO_BUNDLE, context.getPackageName());
            }
            if (content.contains(MACRO_DEVICE_ID)) {
                content = content.replaceAll(MACRO_DEVICE_ID, DeviceIdHelper.getDeviceId());
            }

            // Location is looked up once for both macros. When it is null, both tokens are
            // replaced by an empty string, e.g. "lat=%%LATITUDE%%" becomes "lat=".
            if (content.contains(MACRO_LATITUDE) || content.contains(MACRO_LONGITUDE)) {
                String latitude = "";
                String longitude = "";
                Location location = LocationHelper.getLocation(context);
                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }
                if (content.contains(MACRO_LATITUDE)) {
                    content = content.replaceAll(MACRO_LATITUDE, latitude);
                }
                if (content.contains(MACRO_LONGITUDE)) {
                    content = content.replaceAll(MACRO_LONGITUDE, longitude);
                }
            }

            if (content.contains(MACRO_USER_AGENT)) {
                // The user agent is URL-encoded so it can sit inside a URL query, e.g. each space
                // becomes "+".
                content = content.replaceAll(MACRO_USER_AGENT, URLEncoder.encode(ApiClient.getUserAgent(context)));
            }
        }
        return content;
    }

    /**
     * Only the network-error, no-fill and timeout codes get their matching error; every other code
     * becomes INTERNAL_ERROR. The value returned by appendError(tips) is what the caller receives.
     */
    public static AdError getAdError(int errorCode, String tips) {
        AdError error;
        switch (errorCode) {
            case AdError.ERROR_CODE_NETWORK_ERROR:
                error = AdError.NETWORK_ERROR();
                break;
            case AdError.ERROR_CODE_NO_FILL:
                error = AdError.NO_FILL();
                break;
            case AdError.ERROR_CODE_TIMEOUT:
                error = AdError.TIMEOUT();
                break;
            default:
                error = AdError.INTERNAL_ERROR();
                break;
        }
        return error.appendError(tips);
    }
}
