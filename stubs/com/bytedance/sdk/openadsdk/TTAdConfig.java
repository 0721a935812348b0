/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the app id; the other builder setters ignore their arguments, unlike the real SDK
 * config, which records them.
 */
public class TTAdConfig {
    public final String appId;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
