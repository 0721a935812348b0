package com.we.sdk.core.api;

/**
 * Settings an app hands to WeSdk.getDefault().initialize(); build it with the Builder.
 */
public class WeSdkConfiguration {

    private final String appId;
    private final boolean debug;

    /**
     * Values are copied at build(), so changing the Builder afterwards leaves a built
     * configuration as it is.
     */
    private WeSdkConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Unset fields stay null and false. build() checks nothing, so a missing app id only surfaces
     * where it is used.
     */
    public static class Builder {
        private String appId;
        private boolean debug;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public WeSdkConfiguration build() {
            return new WeSdkConfiguration(this);
        }
    }

    /**
     * Thrown for a misuse of the SDK, such as a missing context, configuration or app id.
     */
    public static class WeSdkRuntimeException extends RuntimeException {
        public WeSdkRuntimeException(String message) {
            super(message);
        }
    }

    /**
     * Checked failure of an SDK component that the caller recovers from.
     */
    public static class WeSdkException extends Exception {
        public WeSdkException(String message) {
            super(message);
        }
    }
}
