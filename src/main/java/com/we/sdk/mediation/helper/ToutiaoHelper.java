/*
 * Reads TTAdSdk settings (app id, code id, mode numbers and orientation) from a string map, starts
 * that SDK once per process, and maps its error codes to AdError categories. The mode and
 * orientation getters trim the value and use a default when it is missing or blank. init runs
 * TTAdSdk.init under a class-wide lock and a static flag. The flag is set only after a non-empty
 * app_id was used, so a call without one leaves initialisation to a later call.
 */
package com.we.sdk.mediation.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.Map;

public class ToutiaoHelper {
    private static final String TAG = "ToutiaoHelper";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_CODE_ID = "code_id";
    private static final String KEY_NATIVE_MODE = "native_mode";
    private static final String KEY_FEEDLIST_MODE = "feedlist_mode";
    private static final String KEY_INTERSTITIAL_MODE = "interstitial_mode";
    private static final String KEY_ORIENTATION = "orientation";
    /**
     * Shared across all callers; it is read and written only inside the synchronized init.
     */
    private static boolean mHasInit = false;

    /**
     * Private because, within this class, only init reads the app id.
     */
    private static String getAppId(Map<String, String> map) {
        String value = map.get(KEY_APP_ID);
        LogUtil.d(TAG, "app_id: " + value);
        return value;
    }

    public static String getCodeId(Map<String, String> map) {
        String value = map.get(KEY_CODE_ID);
        LogUtil.d(TAG, "code_id: " + value);
        return value;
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
     * Defaults to ToutiaoInterstitialMode.NORMAL (0). "1" matches FULLSCREENVIDEO, and any other
     * parsed number is returned without checking. A non-numeric value throws
     * NumberFormatException.
     */
    public static int getInterstitialMode(Map<String, String> map) {
        String value = map.get(KEY_INTERSTITIAL_MODE);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        int mode = ToutiaoInterstitialMode.NORMAL;
        if (!TextUtils.isEmpty(value)) {
            mode = Integer.parseInt(value);
        }
        LogUtil.d(TAG, "interstitial_mode: " + mode);
        return mode;
    }

    /**
     * Same precedence as the GDT version: a non-blank feedlist_mode wins, otherwise native_mode is
     * used, and otherwise the result is 0. For example, feedlist_mode "" with native_mode "1"
     * gives 1.
     */
    public static int getFeedListMode(Map<String, String> map) {
        int mode = 0;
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
     * 未配置时默认为 1
     */
    public static int getOrientation(Map<String, String> map) {
        // Any parsed integer, such as "5", is returned as is; there is no range check.
        int orientation = 1;
        String value = map.get(KEY_ORIENTATION);
        if (value == null) {
            value = "";
        }
        value = value.trim();
        if (!TextUtils.isEmpty(value)) {
            orientation = Integer.parseInt(value);
        }
        LogUtil.d(TAG, "orientation: " + orientation);
        return orientation;
    }

    /**
     * synchronized keeps two threads from both seeing mHasInit false and calling TTAdSdk.init
     * twice. An empty or missing app_id skips init without setting the flag.
     */
    public static synchronized void init(Context context, Map<String, String> map) {
        if (!mHasInit) {
            String appId = getAppId(map);
            if (!TextUtils.isEmpty(appId)) {
                // The application context is passed to the SDK, and used for the app name, instead
                // of whatever context the caller supplied.
                TTAdSdk.init(context.getApplicationContext(),
                        new TTAdConfig.Builder()
                                .appId(appId)
                                .useTextureView(true) //使用TextureView控件播放视频
                                .appName(getAppName(context.getApplicationContext()))
                                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                .debug(false) //是否打开调试日志
                                .directDownloadNetworkType(4, 1) //允许直接下载的网络状态集合
                                .supportMultiProcess(false) //是否支持多进程
                                .build());
                mHasInit = true;
            }
        }
    }

    /**
     * The label is cast to String. Any exception or error, including a failed lookup or cast, is
     * caught, and the name falls back to "".
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Codes 40000 to 40024 inclusive, -8 and -9 give INVALID_REQUEST, e.g. 40010. -2 gives
     * NETWORK_ERROR. Every other code, listed or not, gives INTERNAL_ERROR, e.g. 50001 or 12345.
     */
    public static AdError getAdError(int errorCode, String tips) {
        AdError error = null;
        if ((errorCode >= 40000 && errorCode <= 40024) || errorCode == -8 || errorCode == -9) {
            //无效的请求
            error = AdError.INVALID_REQUEST();
        } else if (errorCode == 50001 || errorCode == 60001 || errorCode == 60002 || errorCode == 60007 ||
                errorCode == -1 || errorCode == -3 || errorCode == -4 || errorCode == -5 || errorCode == -6 ||
                errorCode == -7 || errorCode == -10 || errorCode == -11 || errorCode == -12) {
            //内部错误
            error = AdError.INTERNAL_ERROR();
        } else if (errorCode == -2) {
            //网络错误
            error = AdError.NETWORK_ERROR();
        } else {
            //内部错误
            error = AdError.INTERNAL_ERROR();
        }
        // The code and tips are appended to the chosen error. The value appendError returns is not
        // used; the same error object is returned.
        error.appendError(errorCode, tips);
        return error;
    }

}
