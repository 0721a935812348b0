/*
 * Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk.*): only the members the Toutiao
 * adapters call. See com.bytedance.sdk.openadsdk.core.StandInAdNative for how it answers.
 */
package com.bytedance.sdk.openadsdk;

/**
 * A request: the code id, how many ads, and their size.
 */
public class AdSlot {
    public final String codeId;
    public final int width;
    public final int height;
    public final int adCount;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        width = builder.width;
        height = builder.height;
        adCount = builder.adCount;
    }

    public static class Builder {
        private String codeId;
        private int width;
        private int height;
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Ignored here; the Toutiao SDK keeps the express size in the slot.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setNativeAdType(int type) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
