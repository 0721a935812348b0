package com.we.sdk.core.internal.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad units of an app, as the platform's mediation config lists them in "ad_units".
 */
public class MediationConfig {

    private final List<AdUnit> adUnits = new ArrayList<>();

    private MediationConfig() {
    }

    public static MediationConfig fromJson(JSONObject json) {
        MediationConfig config = new MediationConfig();
        // A null json, or a missing "ad_units" array, gives an empty config rather than an
        // exception.
        JSONArray units = json == null ? null : json.optJSONArray("ad_units");
        if (units != null) {
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (unit != null) {
                    config.adUnits.add(AdUnit.fromJson(unit));
                }
            }
        }
        return config;
    }

    /**
     * Null when the config has no unit with this id.
     */
    public AdUnit getAdUnit(String adId) {
        for (AdUnit unit : adUnits) {
            // The first unit with the id wins. A null adId matches nothing.
            if (unit.getAdUnitId().equals(adId)) {
                return unit;
            }
        }
        return null;
    }
}
