/*
 * Talks to the SDK backend through one shared request builder: it fetches host and mediation
 * configs, posts crash reports and sends track requests, each against a host read from SpUtil
 * preferences. init must run first, since it builds the builder, seeds the default host and crash
 * preferences and sets up the disk cache. refreshConfig stores the host, track and crash lists
 * from a config response and picks current track and crash hosts from them. On a non-positive
 * failure code it moves current_host to the next untried listed host and fetches again, and
 * reportTrack fails over across track hosts the same way.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.AdUnit;
import com.we.sdk.core.internal.config.model.HostConfig;
import com.we.sdk.core.internal.config.model.MediationConfig;
import com.we.sdk.core.http.HttpClient2;
import com.we.sdk.core.http.HttpRequest;
import com.we.sdk.core.http.HttpResponse;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.http.ResponseHandler;
import com.we.sdk.core.net.http.base.cache.DiskCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class ApiClient {
    /**
     * Paths joined onto the current host (config and mediation) or the current crash host (crash
     * reports).
     */
    static final String PATH_CONFIG = "/v2/ska/skc/";
    static final String PATH_MEDIATION_CONFIG = "/v2/ska/medc/";
    static final String PATH_CRASH = "/v2/crash/crash";

    /**
     * Read once at class load and used as the fallback User-Agent when no WebView value can be
     * obtained.
     */
    private static final String systemUserAgent = System.getProperty("http.agent");

    private static String userAgent = null;
    private static Context context;
    /**
     * Shared by every request method and null until init runs; in that case each request method's
     * catch swallows the failure and no callback fires.
     */
    private static HttpRequest.Builder requestBuilder;

    public static void init(Context context) {
        ApiClient.context = context;
        HttpClient2 client = null;
        // HttpClient2 may be absent at runtime; its NoClassDefFoundError is caught and the builder
        // gets a null client instead.
        try {
            client = new HttpClient2();
        } catch (NoClassDefFoundError e) {

        }
        requestBuilder = new HttpRequest.Builder(context, client)
                .setDebug(false)
                .addHeader("User-Agent", ApiClient.getUserAgent(context))
                .setRetry(true)
                .create();
        // Defaults only: a host that failover or the config switched to stays for the next start.
        if (TextUtils.isEmpty(SpUtil.getDefault().getString("current_host"))) {
            SpUtil.getDefault().putString("current_host", "http://sdk.adplatform.example");
        }
        if (TextUtils.isEmpty(SpUtil.getDefault().getString("current_crash"))) {
            SpUtil.getDefault().putString("current_crash", "http://event.adplatform.example");
        }
        // The cache size is 4 << 20 = 4,194,304 bytes.
        DiskCache.init(context, (4 << 20), 100);  // 4mb

    }

    public static void fetchConfig(ResponseCallback<HostConfig> callback) {
        try {
            // Uses whatever current_host holds at call time, so a failover in refreshConfig
            // changes the target of later fetches. The refresh_interval stored from the last
            // config sets the cache expiration, and the response JSON becomes a HostConfig.
            requestBuilder.setPath(SpUtil.getDefault().getString("current_host")).get(PATH_CONFIG)
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addParam("app_id", WeSdk.getDefault().getAppId())
                    .addParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addParam("app_ver", AppUtil.getAppVersion(context))
                    .addParam("sdk_ver", 3)
                    .build().execute(new ResponseHandler(callback) {

                @Override
                public HostConfig fromJson(JSONObject rspData) {
                    return HostConfig.fromJson(rspData);
                }
            });
        } catch (Exception e) {

        }
    }

    public static void fetchMediationConfig(ResponseCallback<MediationConfig> callback) {
        try {
            // Same request as fetchConfig but against the mediation path, with an Accept-Encoding
            // form field added and the response parsed into a MediationConfig.
            requestBuilder.setPath(SpUtil.getDefault().getString("current_host")).get(PATH_MEDIATION_CONFIG)
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addFormField("Accept-Encoding", "gzip, deflate")
                    .addParam("app_id", WeSdk.getDefault().getAppId())
                    .addParam("uid",
                            SpUtil.getDefault().getString("uuid"))
                    .addParam("app_ver", AppUtil.getAppVersion(context))
                    .addParam("sdk_ver", 3)
                    .build().execute(new ResponseHandler(callback) {

                @Override
                public MediationConfig fromJson(JSONObject rspData) {
                    return MediationConfig.fromJson(rspData);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Adds ad_id to the mediation request; fetchAdInfo is its only caller.
     */
    private static void fetchMediationConfigForAd(String adId, ResponseCallback<MediationConfig> callback) {
        try {
            requestBuilder.setPath(SpUtil.getDefault().getString("current_host")).get(PATH_MEDIATION_CONFIG)
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addParam("app_id", WeSdk.getDefault().getAppId())
                    .addParam("uid",
                            SpUtil.getDefault().getString("uuid"))
                    .addParam("app_ver", AppUtil.getAppVersion(context))
                    .addParam("sdk_ver", 3)
                    .addParam("ad_id", adId)
                    .build().execute(new ResponseHandler(callback) {

                @Override
                public MediationConfig fromJson(JSONObject rspData) {
                    return MediationConfig.fromJson(rspData);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Reduces the mediation config to the AdUnit for adId. A non-200 code or missing data reports
     * the response code through onError, and a transport failure reports its code; otherwise
     * onResult gets config.getAdUnit(adId).
     */
    public static void fetchAdInfo(String adId, final ResultHandler<AdUnit> handler) {
        fetchMediationConfigForAd(adId, new ResponseCallback<MediationConfig>() {

            @Override
            public <R extends HttpResponse<MediationConfig>> void onResponse(R response) {
                if (response.code != 200) {
                    handler.onError(response.code);
                } else {
                    if (response.data == null) {
                        handler.onError(response.code);
                    } else {
                        MediationConfig config = response.data;
                        handler.onResult(config.getAdUnit(adId));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.onError(code);
            }

        });
    }


    /**
     * The callback fires only when a config response arrives, even one with no data, because each
     * storing step below catches its own exception. On failure it never fires, including when
     * failover runs out of hosts.
     */
    public static void refreshConfig(final SuccessCallback callback) {
        fetchConfig(new ResponseCallback<HostConfig>() {

            @Override
            public <R extends HttpResponse<HostConfig>> void onResponse(R response) {
                // Each list is stored in its own try block, so a missing field skips only that
                // step.
                try {
                    SpUtil.getDefault().putLong("refresh_interval", response.data.getRefreshInterval());
                } catch (Exception e) {

                }
                try {
                    SpUtil.getDefault().putString("host_list", new JSONArray(response.data.getHosts()).toString()); // host list
                } catch (Exception e) {

                }
                try {
                    SpUtil.getDefault().putString("track_list", new JSONArray(response.data.getTracks()).toString()); // track list
                    String currentTrack = SpUtil.getDefault().getString("current_track");
                    String trackList = SpUtil.getDefault().getString("track_list");  // 每次更新配置，都要查找有效的上报host,跳转的url
                    JSONArray tracks = new JSONArray(trackList);
                    // The loop below runs only when the new list lacks the stored track host. It
                    // then takes the first entry that differs from it, or the first entry when
                    // none is stored. Example: stored C with list [A, B] switches current_track to
                    // A.
                    int length = tracks.length();
                    // A current host that the list still holds is kept.
                    for (int i = 0; i < length && !response.data.getTracks().contains(currentTrack); i++) {
                        String host = tracks.optString(i);
                        LogUtil.v("wemob-http", "track: " + host);
                        if (!TextUtils.isEmpty(currentTrack)) {
                            if (!host.equals(currentTrack)) {
                                SpUtil.getDefault().putString("current_track", host); // 切换track
                                break;
                            }
                        } else {
                            SpUtil.getDefault().putString("current_track", host); // 切换track
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    SpUtil.getDefault().putString("crash_list", new JSONArray(response.data.getCrashList()).toString()); // set crash log report aderss  list
                    String currentCrash = SpUtil.getDefault().getString("current_crash");
                    String crashList = SpUtil.getDefault().getString("crash_list");// 每次更新配置，都要查找有效的上报host,跳转的url
                    JSONArray crashes = new JSONArray(crashList);
                    int length = crashes.length();
                    // Same selection as for tracks: a stored crash host that is still listed is
                    // kept, otherwise the first listed host replaces it.
                    for (int i = 0; i < length && !response.data.getCrashList().contains(currentCrash); i++) {
                        String host = crashes.optString(i);
                        LogUtil.v("wemob-http", "crash: " + host);
                        if (!TextUtils.isEmpty(currentCrash)) {
                            if (!host.equals(currentCrash)) {
                                SpUtil.getDefault().putString("current_crash", host);
                                break;
                            }
                        } else {
                            SpUtil.getDefault().putString("current_crash", host);
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            // Each host is tried once in a refresh, so failover ends when all of them fail.
            private final Set<String> tried = new HashSet<>();

            @Override
            public void onFailure(int code, String msg) {
                // Only non-positive codes trigger failover; a failure with a positive code leaves
                // current_host as it is.
                if (code <= 0) {
                    String currentHost = SpUtil.getDefault().getString("current_host");
                    // The tried set lives in this callback object, and passing this to fetchConfig
                    // keeps it across retries. Example: host_list [A, B] with A current: A fails,
                    // so B is stored and fetched; if B fails too, both are tried, the loop finds
                    // nothing and failover ends.
                    tried.add(currentHost);
                    String hostList = SpUtil.getDefault().getString("host_list");
                    try {
                        // host_list comes from an earlier successful refresh; if the stored text
                        // does not parse as a JSON array, the exception is swallowed and no retry
                        // happens.
                        JSONArray hosts = new JSONArray(hostList);
                        int length = hosts.length();
                        for (int i = 0; i < length; i++) {
                            String host = hosts.optString(i);
                            LogUtil.v("wemob-http", "host: " + host);
                            if (TextUtils.isEmpty(host)) {
                                continue;
                            }
                            // Failover also needs a non-empty current host; otherwise the loop
                            // passes over every entry without switching.
                            if (!TextUtils.isEmpty(currentHost)) {
                                if (!tried.contains(host)) {
                                    SpUtil.getDefault().putString("current_host", host);
                                    fetchConfig(this);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public static void reportCrash(String crash, final SuccessCallback callback) {
        try {

            // The crash path is joined by plain concatenation onto current_crash, which init seeds
            // and refreshConfig may replace.
            String host = SpUtil.getDefault().getString("current_crash") + PATH_CRASH;  // report error

            // POSTs the crash text as the body. The callback fires on any response, while failures
            // are dropped with no crash-host failover.
            requestBuilder.setPath(host)
                    .post().addParam("app_id", WeSdk.getDefault().getAppId())
                    .addParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addParam("app_ver", AppUtil.getAppVersion(context))
                    .addParam("sdk_ver", 3)
                    .setBody(crash)
                    .build().execute(new ResponseHandler(new ResponseCallback<Void>() {
                @Override
                public <R extends HttpResponse<Void>> void onResponse(R response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            }) {
                @Override
                public Void fromJson(JSONObject rspData) {
                    return null;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * GETs an arbitrary URL and ignores the response body; reportTrack builds its URLs from the
     * current track host.
     */
    public static void sendRequest(String url, ResponseCallback<Void> callback) {
        try {
            requestBuilder.setPath(url).get()
                    .build().execute(new ResponseHandler(callback) {

                @Override
                public Void fromJson(JSONObject rspData) {
                    return null;
                }
            });
        } catch (Exception e) {

        }
    }

    public static void reportTrack(final String path) {
        // The path is appended to the current track host. On a non-positive failure code, the next
        // untried, non-empty entry of track_list becomes current_track and the same path is resent
        // with this callback, so the tried set spans the retries.
        sendRequest(SpUtil.getDefault().getString("current_track") + path, new ResponseCallback<Void>() {
            // Each track host is tried once for this report.
            private final Set<String> tried = new HashSet<>();

            @Override
            public <R extends HttpResponse<Void>> void onResponse(R response) {

            }

            @Override
            public void onFailure(int code, String msg) {
                if (code <= 0) {
                    String currentTrack = SpUtil.getDefault().getString("current_track");
                    tried.add(currentTrack);
                    String trackList = SpUtil.getDefault().getString("track_list");
                    try {
                        JSONArray tracks = new JSONArray(trackList);
                        int length = tracks.length();
                        for (int i = 0; i < length; i++) {
                            String host = tracks.optString(i);
                            LogUtil.v("wemob-http", "track: " + host);
                            if (TextUtils.isEmpty(host)) {
                                continue;
                            }
                            // As in refreshConfig, switching needs a non-empty stored track host.
                            if (!TextUtils.isEmpty(currentTrack)) {
                                if (!tried.contains(host)) {
                                    SpUtil.getDefault().putString("current_track", host);
                                    sendRequest(host + path, this);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }


                }
            }
        });
    }

    /**
     * Completion signal carrying no data, used by refreshConfig and reportCrash.
     */
    public interface SuccessCallback {
        void onSuccess();
    }



    /**
     * Result-or-error callback; fetchAdInfo calls one of the two methods for each response or
     * failure.
     */
    public interface ResultHandler<R> {

        void onError(int code);

        void onResult(R data);
    }

    /**
     * Computes the User-Agent once and caches it in a static field. API 17 and later ask
     * WebSettings, older versions build a WebView when on the main thread, and any other case, or
     * any thrown exception or error, falls back to the http.agent system property. If the chosen
     * value is null, the next call computes it again.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else if (Looper.myLooper() == Looper.getMainLooper()) {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                } else {
                    userAgent = systemUserAgent;
                }
            } catch (Exception | Error e) {
                userAgent = systemUserAgent;
            }
        }
        return userAgent;
    }

}
