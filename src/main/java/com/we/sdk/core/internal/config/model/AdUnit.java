/*
 * Builds one ad placement from a JSON object that has an "ad_property" section and a "line_items"
 * array. It then hands the placement's timeouts, cache settings, id, name and type down to each
 * parsed LineItem. Mediation settings come from a LoadConfig and decide how many line items may
 * load at once and how they are ranked. Callers ask for the line items whose network is usable on
 * this device, and equality compares the parsed settings and the line items in order.
 */
package com.we.sdk.core.internal.config.model;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.bannercache.BannerCache;
import com.we.sdk.core.internal.config.model.bannercache.BannerCacheFactory;
import com.we.sdk.core.internal.config.model.nativecache.NativeCache;
import com.we.sdk.core.internal.config.model.nativecache.NativeCacheFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data class of Ad Unit data
 */
public class AdUnit {
    /**
     * Not read from JSON and not compared in equals; it starts true and changes only through
     * setEnabled.
     */
    private boolean enabled = true;

    private String name = "";               // adName
    private String adUnitId = "";             // adunittId
    /**
     * adType and mediation are set only when "ad_property" is present. getAdTypeName,
     * getConcurrency, getPriority, getLoadMode, toString and equals read them, so they expect a
     * unit built from JSON that had that section.
     */
    private AdType adType;                  // adType
    private LoadConfig mediation;           // mediation
    private int requestTimeout;             // requesttimeout
    private int cacheTimeout;               // cachetimeout
    private int freezeTime;
    private NativeCache nativeCache;
    private BannerCache bannerCache;

    private List<LineItem> lineItems = new ArrayList<>();

    private AdUnit() {
    }

    public static AdUnit fromJson(JSONObject params) {
        AdUnit unit = new AdUnit();

        JSONObject adProperty = params.optJSONObject("ad_property");
        if (adProperty != null) {
            unit.name = adProperty.optString("ad_name");
            unit.adUnitId = adProperty.optString("ad_id");
            unit.adType = AdType.fromValue(adProperty.optInt("ad_type"));
            // "mediation" may arrive as a nested object or as a string containing JSON, and both
            // become a JSONObject. An unparseable string or any other type leaves it null, and
            // LoadConfig.fromJson then supplies its defaults.
            Object mediation = adProperty.opt("mediation");
            JSONObject mediationConfig = null;
            if (mediation instanceof String) {
                LogUtil.d("AdUnit", "mediation is String");
                try {
                    mediationConfig = new JSONObject((String) mediation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mediation instanceof JSONObject) {
                LogUtil.d("AdUnit", "mediation is JSONObject");
                mediationConfig = (JSONObject) mediation;
            }
            unit.mediation = LoadConfig.fromJson(mediationConfig);
            LogUtil.d("AdUnit", "mediation is: " + unit.mediation.toString());
            // The JSON values are multiplied by 1000. Missing keys fall back to 15, 1800 and 30,
            // giving 15000, 1800000 and 30000, while an explicit 0 stays 0.
            unit.requestTimeout = adProperty.optInt("request_timeout", 15) * 1000;
            unit.cacheTimeout = adProperty.optInt("cache_timeout", 60 * 30) * 1000;
            unit.freezeTime = adProperty.optInt("request_freeze_time", 30) * 1000;
            unit.nativeCache = NativeCacheFactory.fromJson(adProperty.optJSONObject("native_cache"));
            unit.bannerCache = BannerCacheFactory.fromJson(adProperty.optJSONObject("banner_cache"));
        }

        JSONArray lineItems = params.optJSONArray("line_items");
        if (lineItems != null) {
            for (int i = 0; i < lineItems.length(); i++) {
                // A null array entry is skipped: an empty LineItem has nothing to load.
                if (lineItems.optJSONObject(i) == null) {
                    continue;
                }
                LineItem lineItem = LineItem.fromJson(lineItems.optJSONObject(i));
                // Unit-level timeouts always overwrite the line item's own. Cache settings are
                // inherited only when the line item parsed none of its own. Line items keep their
                // array order, which equals depends on.
                lineItem.requestTimeout = unit.requestTimeout;
                lineItem.cacheTimeout = unit.cacheTimeout;
                lineItem.freezeTime = unit.freezeTime;
                lineItem.nativeCache = lineItem.nativeCache == null ? unit.nativeCache : lineItem.nativeCache;
                lineItem.bannerCache = lineItem.bannerCache == null ? unit.bannerCache : lineItem.bannerCache;
                lineItem.adUnitId = unit.adUnitId;
                lineItem.adName = unit.name;
                lineItem.adType = unit.adType;
                unit.lineItems.add(lineItem);
                LogUtil.d("AdUnit", "lineItem is: " + lineItem.describe());
            }
        }

        return unit;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdTypeName() {
        return adType.getName();
    }

    /**
     * Serial mode always gives 1. Parallel and shuffle modes use the configured parallel count,
     * with 0 treated as 1. Example: PARALLEL with parallel_count 3 gives 3, and SHUFFLE with
     * parallel_count 0 gives 1.
     */
    public int getConcurrency() {
        int count = 1;
        if (getLoadMode() != LoadConfig.LoadMode.SERIAL) {
            count = this.mediation.getParallelCount() == 0 ? count : this.mediation.getParallelCount();
        }
        return count;
    }

    public LoadConfig.Priority getPriority() {
        return mediation.getPriority();
    }

    public LoadConfig.LoadMode getLoadMode() {
        return mediation.getLoadMode();
    }

    /**
     * Builds a new list on each call, keeping config order and dropping line items whose
     * availability check fails. That check may query the package manager, and hasReadyLineItems
     * repeats the whole scan each time.
     */
    public List<LineItem> getReadyLineItems() {
        List<LineItem> lineItems = new ArrayList<>();
        for (LineItem item : this.lineItems) {
            if (item.isAvailable()) {
                lineItems.add(item);
            }
        }
        return lineItems;
    }

    public boolean hasReadyLineItems() {
        return !getReadyLineItems().isEmpty();
    }

    @Override
    public String toString() {
        String linesStr = "";
        for (LineItem lineItem : lineItems) {
            linesStr += "\n, lineItem is " + lineItem.describe();
        }
        return "name is " + this.name + "adUnitId is " + this.adUnitId + ", adType is " + getAdTypeName()
                + ", mediation is " + mediation.toString() + ", requestTimeOut is " + requestTimeout
                + ", cacheTimeOut is " + cacheTimeout + ", freezeTime is " + freezeTime
                + (nativeCache != null ? ", nativeCache is " + nativeCache.toString() : "")
                + (bannerCache != null ? ", bannerCache is " + bannerCache.toString() : "")
                + ", lineItemList is:\n" + linesStr;
    }

    /**
     * Two units match when id, type, mediation (whose equals ignores load mode), timeouts, cache
     * settings and every line item in the same position are equal; name and enabled are not
     * compared. Any exception or error raised during the comparison is printed and yields false.
     */
    @Override
    public boolean equals(Object other) {
        try {
            if (other == null || other.getClass() != getClass()) {
                return false;
            }
            AdUnit otherUnit = (AdUnit) other;
            boolean complete = this.adUnitId.equals(otherUnit.adUnitId)
                    && this.adType == otherUnit.adType
                    && this.mediation.equals(otherUnit.mediation)
                    && this.requestTimeout == otherUnit.requestTimeout
                    && this.cacheTimeout == otherUnit.cacheTimeout
                    && this.freezeTime == otherUnit.freezeTime
                    && NativeCache.isSame(this.nativeCache, otherUnit.nativeCache)
                    && BannerCache.isSame(this.bannerCache, otherUnit.bannerCache);
            if (complete) {
                if (lineItems.size() == otherUnit.lineItems.size()) {
                    for (int i = 0; i < lineItems.size(); i++) {
                        if (!lineItems.get(i).equals(otherUnit.lineItems.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }
}
