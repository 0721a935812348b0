package com.we.sdk.core.api.ad;

/**
 * The types of a rewarded video's reward.
 */
public class RewardedVideoAd {

    /**
     * What the user earned: a named amount.
     */
    public static class RewardItem {
        private final String name;
        private final int amount;

        /**
         * Immutable. Neither value is checked, so a null name or a zero or negative amount passes
         * through as given.
         */
        public RewardItem(String name, int amount) {
            this.name = name;
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }
    }

    /**
     * Data an app passes to the network with a rewarded video.
     */
    public static class RewardInData {
    }
}
