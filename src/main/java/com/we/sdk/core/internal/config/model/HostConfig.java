/*
 * Parses a JSON object holding three string arrays (hosts, tracking URLs and crash URLs) and a
 * refresh interval into one holder. Empty strings are dropped from each list, and array order is
 * kept.
 */
package com.we.sdk.core.internal.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostConfig {

    /**
     * The getters return these lists themselves, so changes made by a caller show up in later
     * calls.
     */
    private List<String> hosts = new ArrayList<>();
    private List<String> tracks = new ArrayList<>();
    private List<String> crashList = new ArrayList<>();
    private long refreshInterval;

    private HostConfig() {
    }

    public static HostConfig fromJson(JSONObject json) {
        HostConfig config = new HostConfig();
        // With a null json every list stays empty and refreshInterval stays 0, not the 900 default
        // used below.
        if (json != null) {
            JSONArray hostList = json.optJSONArray("host_list");
            if (hostList != null) {
                int len = hostList.length();
                for (int i = 0; i < len; i++) {
                    // Entries that read as empty are skipped, so a list can end up shorter than
                    // its JSON array.
                    String hostUrl = hostList.optString(i);
                    if (!TextUtils.isEmpty(hostUrl)) {
                        config.hosts.add(hostUrl);
                    }
                }
            }

            JSONArray trackUrlList = json.optJSONArray("track_list");
            if (trackUrlList != null) {
                int len = trackUrlList.length();
                for (int i = 0; i < len; i++) {
                    String trackUrl = trackUrlList.optString(i);
                    if (!TextUtils.isEmpty(trackUrl)) {
                        config.tracks.add(trackUrl);
                    }
                }
            }

            JSONArray crashUrlList = json.optJSONArray("crash_list");
            if (crashUrlList != null) {
                int len = crashUrlList.length();
                for (int i = 0; i < len; i++) {
                    String crashUrl = crashUrlList.optString(i);
                    if (!TextUtils.isEmpty(crashUrl)) {
                        config.crashList.add(crashUrl);
                    }
                }
            }

            // Falls back to 15 * 60 = 900 when the key is missing or not a number. No conversion
            // is applied here, unlike the fields AdUnit multiplies by 1000.
            config.refreshInterval = json.optLong("refresh_interval", 15 * 60);
        }
        return config;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public List<String> getTracks() {
        return tracks;
    }


    public List<String> getCrashList() {
        return crashList;
    }


    public long getRefreshInterval() {
        return refreshInterval;
    }


    @Override
    public String toString() {
        return "host_list is " + this.hosts + ", track_list is " + this.tracks
                + ", crash_list is " + this.crashList + ", refresh_interval is " + this.refreshInterval;
    }
}
