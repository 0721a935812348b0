/*
 * Pairs each network with its numeric id and its lower-case name; the ids run from 0 to 31 with no
 * gaps, one per constant. fromId() scans the constants in order and returns the first with a
 * matching id. Any id outside 0 to 31, negative ones included, falls back to UNKNOWN, which itself
 * has id 0.
 */
package com.we.sdk.core.api.model;

/**
 * Ad networks, each under the id the platform's line items give in "network.id".
 */
public enum Network {
    UNKNOWN(0, "unknown"),
    FACEBOOK(1, "facebook"),
    ADMOB(2, "admob"),
    DFP(3, "dfp"),
    INMOBI(4, "inmobi"),
    MOPUB(5, "mopub"),
    ADGENERATION(6, "adgeneration"),
    TOUTIAO(7, "toutiao"),
    GDT(8, "gdt"),
    BAIDU(9, "baidu"),
    FYBER(10, "fyber"),
    IRON_SOURCE(11, "iron_source"),
    VUNGLE(12, "vungle"),
    ADCOLONY(13, "adcolony"),
    DAP(14, "dap"),
    MAIO(15, "maio"),
    APPLOVIN(16, "applovin"),
    UNITY(17, "unity"),
    CHARTBOOST(18, "chartboost"),
    /**
     * A Java name cannot start with a digit, hence the underscore; the network's name keeps the
     * digits alone.
     */
    _4399(19, "4399"),
    MOBVISTA(20, "mobvista"),
    FLURRY(21, "flurry"),
    XiaoMi(22, "xiaomi"),
    _360(23, "360"),
    TAPJOY(24, "tapjoy"),
    NEND(25, "nend"),
    DISPLAYIO(26, "displayio"),
    VIVO(27, "vivo"),
    OPPO(28, "oppo"),
    DSPMOB(29, "dspmob"),
    AMAZON(30, "amazon"),
    CREATIVE(31, "creative");

    private final int networkId;
    private final String networkName;

    Network(int networkId, String networkName) {
        this.networkId = networkId;
        this.networkName = networkName;
    }

    /**
     * UNKNOWN for an id no network has.
     */
    public static Network fromId(int id) {
        for (Network network : values()) {
            if (network.networkId == id) {
                return network;
            }
        }
        return UNKNOWN;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
