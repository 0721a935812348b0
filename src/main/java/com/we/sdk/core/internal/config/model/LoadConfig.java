/*
 * Holds the mediation settings for an ad unit: how many line items may load at once, whether line
 * items are ranked by time or by eCPM, and whether they load serially, in parallel or shuffled.
 * Each missing or unrecognised code falls back to a default, so parsing a code never fails.
 */
package com.we.sdk.core.internal.config.model;

import org.json.JSONObject;

/**
 * class for load mode
 */
public class LoadConfig {
    /**
     * These initial values are what a null json produces: count 1, TIME and SERIAL.
     */
    private int parallelCount = 1;
    private Priority priority = Priority.TIME;
    private LoadMode loadMode = LoadMode.SERIAL;

    private LoadConfig() {
    }

    public static LoadConfig fromJson(JSONObject json) {
        LoadConfig config = new LoadConfig();
        if (json != null) {
            // A present parallel_count is taken as is, including 0 or negatives; only a missing or
            // non-numeric key gives 1.
            config.parallelCount = json.optInt("parallel_count", 1);
            // optInt returns 0 for a missing key, which both fromValue methods map to their
            // defaults.
            config.priority = Priority.fromValue(json.optInt("priority"));
            config.loadMode = LoadMode.fromValue(json.optInt("load_mode"));
        }
        return config;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public Priority getPriority() {
        return priority;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    /**
     * loadMode is not compared, so two configs that differ only in load mode are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        LoadConfig otherConfig = (LoadConfig) other;
        return this.parallelCount == otherConfig.parallelCount
                && this.priority.getValue() == otherConfig.priority.getValue();
    }

    @Override
    public String toString() {
        return "loadMode is " + this.loadMode.name() + ", parallelCount is " + this.parallelCount
                + ", priority is " + this.priority.name();
    }

    /**
     * enum for LineItem priority type
     */
    public enum Priority {
        TIME(1),    // 1 time
        ECPM(2);    // 2 eCPM

        private int value;

        Priority(int value) {
            this.value = value;
        }

        /**
         * Only 2 selects ECPM; 1, 0 and every other value give TIME.
         */
        public static Priority fromValue(int value) {
            Priority priority;
            switch (value) {
                case 1:
                    priority = TIME;
                    break;
                case 2:
                    priority = ECPM;
                    break;
                default:
                    priority = TIME;
                    break;
            }
            return priority;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * enum for LineItem load mode type
     */
    public enum LoadMode {
        SERIAL,         // 1
        PARALLEL,       // 2
        SHUFFLE;        // 3


        /**
         * LoadMode stores no code, so the JSON codes 1 to 3 exist only in this switch. ordinal()
         * is zero-based and does not match them. Any other value gives SERIAL.
         */
        public static LoadMode fromValue(int value) {
            LoadMode loadMode;
            switch (value) {
                case 1:
                    loadMode = SERIAL;
                    break;  // 1
                case 2:
                    loadMode = PARALLEL;
                    break;  // 2
                case 3:
                    loadMode = SHUFFLE;
                    break;
                default:
                    loadMode = SERIAL;
                    break;
            }
            return loadMode;
        }
    }
}
