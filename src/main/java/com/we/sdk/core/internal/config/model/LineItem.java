/*
 * Parses one ad source entry: its network, adapter class name, raw network parameters, banner
 * size, priority, eCPM and tracking URLs. It also carries placement-level fields that
 * AdUnit.fromJson writes into it after parsing. The class exposes the network parameters as a
 * string map and sorts through compareWith by priority, then eCPM. It reports itself available
 * unless its network needs a companion app that is missing or disabled on the device.
 */
package com.we.sdk.core.internal.config.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.model.BannerAdSize;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.bannercache.BannerCache;
import com.we.sdk.core.internal.config.model.bannercache.BannerCacheFactory;
import com.we.sdk.core.internal.config.model.nativecache.NativeCache;
import com.we.sdk.core.internal.config.model.nativecache.NativeCacheFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * data class of one ad source
 */
public class LineItem implements ILineItem, Comparable {
    private Network network;
    private String medId;
    private String name;
    private String className;
    private String params;
    private int bannerSize;
    private int priority;
    private String ecpmText;
    private float ecpm;
    private String requestTrackUrl;
    private String successTrackUrl;
    private String impTrackUrl;
    private String clickTrackUrl;

    /**
     * These package-private fields are not read from the line item's own JSON, except the two
     * caches, which may be. AdUnit.fromJson fills or overrides them from the enclosing unit.
     */
    int requestTimeout;
    int cacheTimeout;
    int freezeTime;
    String adUnitId;
    String adName;
    AdType adType;
    NativeCache nativeCache;
    BannerCache bannerCache;

    private String description;

    /**
     * Casts its argument to LineItem, so comparing with any other type throws ClassCastException;
     * otherwise the ordering is that of compareWith.
     */
    @Override
    public int compareTo(@NonNull Object other) {
        return compareWith((LineItem) other);
    }

    private LineItem() {
    }

    public static LineItem fromJson(JSONObject params) {
        LineItem item = new LineItem();
        // A null object gives an item with every field left null or zero, network included.
        if (params == null) {
            return item;
        }

        item.medId = params.optString("med_id");
        item.name = params.optString("name");
        JSONObject networkObj = params.optJSONObject("network");
        // Without a network object the network is UNKNOWN, as for an unknown id.
        item.network = Network.UNKNOWN;
        if (networkObj != null) {
            item.network = Network.fromId(networkObj.optInt("id"));
            item.className = networkObj.optString("class");
            // "param" may be any JSON value. Its toString keeps a nested object as JSON text,
            // which getServerExtras later parses back into a map.
            Object paramsObj = networkObj.opt("param");
            if (paramsObj != null) {
                item.params = paramsObj.toString();
            }
        }

        // Missing banner_size and priority both default to 1.
        item.bannerSize = params.optInt("banner_size", 1);
        item.priority = params.optInt("priority", 1);
        // ecpmText keeps the raw text for display and equality, while ecpm holds the number that
        // compareWith sorts on.
        item.ecpmText = params.optString("ecpm");
        // A missing or non-numeric "ecpm" counts as 0.
        item.ecpm = (float) params.optDouble("ecpm", 0);

        JSONObject events = params.optJSONObject("events");
        if (events != null) {
            item.requestTrackUrl = events.optString("request_track_url");
            item.successTrackUrl = events.optString("success_track_url");
            item.impTrackUrl = events.optString("imp_track_url");
            item.clickTrackUrl = events.optString("click_track_url");
        }
        item.nativeCache = NativeCacheFactory.fromJson(params.optJSONObject("native_cache"));
        item.bannerCache = BannerCacheFactory.fromJson(params.optJSONObject("banner_cache"));
        // Built once here from the parsed values and not rebuilt when AdUnit.fromJson later fills
        // the placement fields.
        item.description = item.network.getNetworkName() + "_" + item.params
                + ", Priority: " + item.priority
                + ", eCPM: " + item.ecpmText
                + ", LineItem Id: " + item.medId;
        return item;
    }

    /**
     * Copies every field from item except medId and adType, which keep this object's values. A
     * null argument leaves this object unchanged.
     */
    public void copyFrom(LineItem item) {
        if (item == null) {
            return;
        }
        this.name = item.name;
        this.network = item.network;
        this.className = item.className;
        this.params = item.params;
        this.bannerSize = item.bannerSize;
        this.priority = item.priority;
        this.ecpmText = item.ecpmText;
        this.ecpm = item.ecpm;
        this.requestTrackUrl = item.requestTrackUrl;
        this.successTrackUrl = item.successTrackUrl;
        this.impTrackUrl = item.impTrackUrl;
        this.clickTrackUrl = item.clickTrackUrl;
        this.requestTimeout = item.requestTimeout;
        this.cacheTimeout = item.cacheTimeout;
        this.freezeTime = item.freezeTime;
        this.nativeCache = item.nativeCache;
        this.bannerCache = item.bannerCache;
        this.adUnitId = item.adUnitId;
        this.adName = item.adName;
        this.description = item.description;
    }

    public String getClassName() {
        return className;
    }

    public String getParams() {
        return params;
    }

    @Override
    public Map<String, String> getServerExtras() {
        // Each key of the params JSON object maps to its value read as a string, so nested values
        // become JSON text. When params is null or not a JSON object, the failure is caught and
        // printed and an empty map is returned.
        Map<String, String> extras = new HashMap<>();
        try {
            JSONObject paramsObj = new JSONObject(params);
            Iterator<String> keys = paramsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extras.put(key, paramsObj.optString(key));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return extras;
    }

    @Override
    public BannerAdSize getBannerAdSize() {
        return BannerAdSize.getSize(bannerSize);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public float getEcpm() {
        return ecpm;
    }

    public String getRequestTrackUrl() {
        return requestTrackUrl;
    }

    public String getSuccessTrackUrl() {
        return successTrackUrl;
    }

    public String getImpTrackUrl() {
        return impTrackUrl;
    }

    public String getClickTrackUrl() {
        return clickTrackUrl;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public int getFreezeTime() {
        return freezeTime;
    }

    public NativeCache getNativeCache() {
        return nativeCache;
    }

    public BannerCache getBannerCache() {
        return bannerCache;
    }

    public String getDescription() {
        return description;
    }

    public String getMedId() {
        return medId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdName() {
        return adName;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Only the network check decides availability, and every network except the one tested below
     * is always available.
     */
    public boolean isAvailable() {
        return isNetworkInstalled();
    }

    private boolean isNetworkInstalled() {
        // The one network tested here is usable only if a specific companion app is installed and
        // enabled.
        if (network == Network.FACEBOOK) {
            return isAppInstalled(WeSdk.getDefault().getContext(), "com.facebook.katana");
        }
        return true;
    }

    /**
     * getPackageInfo throws when the package is absent, which is caught and leaves info null. An
     * installed package counts as missing only when its enabled setting is exactly
     * COMPONENT_ENABLED_STATE_DISABLED; any other state, such as the default, counts as installed.
     */
    private boolean isAppInstalled(Context ctx, String pkgName) {
        LogUtil.d("LineItem", "check if installd " + pkgName);
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(pkgName, 0);
        } catch (Exception ignore) {
        }
        boolean installed = info != null;

        if (installed) {
            int enableSetting = pm.getApplicationEnabledSetting(pkgName);
            installed = enableSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        LogUtil.d("LineItem", "installed is " + installed);
        return installed;
    }

    /**
     * Orders by ascending priority number first, then by descending eCPM, and returns 0 only when
     * both tie. Example: priority 1 against 2 gives -1, so the first sorts earlier. With equal
     * priority, eCPM 2.5 against 1.0 also gives -1.
     */
    public int compareWith(@NonNull LineItem other) {
        int cmp = 1;
        if (this.priority > other.priority) {
            cmp = 1;
        } else {
            if (this.priority < other.priority) {
                cmp = -1;
            } else {
                if (this.ecpm > other.ecpm) {
                    cmp = -1;
                } else if (this.ecpm < other.ecpm) {
                    cmp = 1;
                } else {
                    cmp = 0;
                }
            }
        }
        return cmp;
    }

    String describe() {
        return "med_id is " + this.medId + ", name is " + this.name + ", network is "
                + this.network.toString() + ", class is " + this.className + ", params is " + this.params
                + ", bannerAdSize is " + BannerAdSize.getDesc(this.bannerSize) + ", priority is "
                + priority + ", eCPM is " + this.ecpmText + ", requestTimeOut is " + this.requestTimeout
                + ", cacheTimeOut is " + this.cacheTimeout + ", freezeTime is " + freezeTime
                + (nativeCache != null ? ", nativeCache is " + nativeCache.toString() : "")
                + (bannerCache != null ? ", bannerCache is " + bannerCache.toString() : "");
    }

    /**
     * Compares network, class name, params, banner size, priority, eCPM text, timeouts and cache
     * settings. medId, name, adUnitId, adName, adType and the tracking URLs are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LineItem item = (LineItem) o;
        return this.network == item.network
                && this.className.equals(item.className)
                && this.params.equals(item.params)
                && this.bannerSize == item.bannerSize
                && this.priority == item.priority
                && this.ecpmText.equals(item.ecpmText)
                && this.requestTimeout == item.requestTimeout
                && this.cacheTimeout == item.cacheTimeout
                && this.freezeTime == item.freezeTime
                && NativeCache.isSame(this.nativeCache, item.nativeCache)
                && BannerCache.isSame(this.bannerCache, item.bannerCache);
    }
}
