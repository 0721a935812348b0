/*
 * Reads GDT ad settings (app id, position id and per-format mode numbers) from a string map, and
 * translates GDT numeric error codes into this SDK's AdError categories. The mode getters trim the
 * value and default to 0 when it is missing or blank. In this class, only getFeedListMode falls
 * back to a second key. The two getAdError overloads chain: the object overload gets the category
 * from the int overload, then appends the code and message.
 */
package com.we.sdk.mediation.helper;

import android.text.TextUtils;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.Map;

public class GDTHelper {
    private static final String TAG = "GDTHelper";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_POS_ID = "pos_id";
    private static final String KEY_BANNER_MODE = "banner_mode";
    private static final String KEY_NATIVE_MODE = "native_mode";
    private static final String KEY_FEEDLIST_MODE = "feedlist_mode";
    private static final String KEY_INTERSTITIAL_MODE = "interstitial_mode";

    public static String getAppId(Map<String, String> map) {
        String value = map.get(KEY_APP_ID);
        LogUtil.d(TAG, "app_id: " + value);
        return value;
    }

    public static String getPosId(Map<String, String> map) {
        String value = map.get(KEY_POS_ID);
        LogUtil.d(TAG, "pos_id: " + value);
        return value;
    }

    /**
     * A null value becomes "" so trim cannot fail. " 2 " gives 2, and a missing or blank value
     * gives 0. A non-numeric value throws NumberFormatException, which is not caught, and any
     * integer, negative ones included, passes through unchecked.
     */
    public static int getBannerMode(Map<String, String> map) {
        String value = map.get(KEY_BANNER_MODE);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        int mode = 0;
        if (!TextUtils.isEmpty(value)) {
            mode = Integer.parseInt(value);
        }
        LogUtil.d(TAG, "banner_mode: " + mode);
        return mode;
    }

    public static int getNativeMode(Map<String, String> map) {
        String value = map.get(KEY_NATIVE_MODE);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        int mode = 0;
        if (!TextUtils.isEmpty(value)) {
            mode = Integer.parseInt(value);
        }
        LogUtil.d(TAG, "native_mode: " + mode);
        return mode;
    }

    /**
     * Same parse rules as getBannerMode, read from interstitial_mode.
     */
    public static int getInterstitialMode(Map<String, String> map) {
        String value = map.get(KEY_INTERSTITIAL_MODE);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        int mode = 0;
        if (!TextUtils.isEmpty(value)) {
            mode = Integer.parseInt(value);
        }
        LogUtil.d(TAG, "interstitial_mode: " + mode);
        return mode;
    }

    /**
     * feedlist_mode 优先生效，若没有配置则看 native_mode
     */
    public static int getFeedListMode(Map<String, String> map) {
        // For example, feedlist_mode " 1 " gives 1. A blank feedlist_mode with native_mode "1"
        // also gives 1, and when both are missing the result stays GDTFeedListMode.NATIVE.
        int mode = GDTFeedListMode.NATIVE;
        String value = map.get(KEY_FEEDLIST_MODE);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        LogUtil.d(TAG, "feedlist_mode: " + value);
        if (!TextUtils.isEmpty(value)) {
            mode = Integer.parseInt(value);
        } else {
            value = map.get(KEY_NATIVE_MODE);
            if (value == null) {
                value = "";
            }
            value = value.trim();
            LogUtil.d(TAG, "native_mode: " + value);
            if (!TextUtils.isEmpty(value)) {
                mode = Integer.parseInt(value);
            }
        }
        return mode;
    }

    /**
     * A null GDT error still yields an AdError: INTERNAL_ERROR with the text "AdError Is Null".
     * Otherwise the category comes from the code, and the code and the GDT message are appended to
     * it.
     */
    public static AdError getAdError(com.qq.e.comm.util.AdError error) {
        AdError adError = null;
        if (error != null) {
            adError = getAdError(error.getErrorCode());
            adError.appendError(error.getErrorCode(), error.getErrorMsg());
        } else {
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("AdError Is Null");
        }
        return adError;
    }

    /**
     * Groups of GDT codes map to one category each. For example, 3003 gives NETWORK_ERROR, 4011
     * gives TIMEOUT, 5005 gives NO_FILL and 2002 gives INVALID_REQUEST. Any code not listed, e.g.
     * 6000, becomes INTERNAL_ERROR, and the code is appended in every case.
     */
    public static AdError getAdError(int errorCode) {
        AdError error;
        switch (errorCode) {
            case 3001:
            case 3003:
                error = AdError.NETWORK_ERROR();
                break;
            case 2001:
            case 2002:
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4013:
            case 5006:
            case 5009:
            case 5010:
                error = AdError.INVALID_REQUEST();
                break;
            case 4011:
                error = AdError.TIMEOUT();
                break;
            case 5004:
            case 5005:
                error = AdError.NO_FILL();
                break;
            default:
                error = AdError.INTERNAL_ERROR();
                break;
        }
        error.appendError(errorCode);
        return error;
    }

}
