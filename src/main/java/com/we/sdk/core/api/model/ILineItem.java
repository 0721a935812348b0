package com.we.sdk.core.api.model;

import java.util.Map;

/**
 * One ad source of an ad unit, as network adapters see it.
 */
public interface ILineItem {

    /**
     * The network's own parameters, such as its app id and placement id.
     */
    Map<String, String> getServerExtras();

    BannerAdSize getBannerAdSize();

    int getPriority();

    String getName();

    /**
     * Network.UNKNOWN stands for an id that no network has.
     */
    Network getNetwork();

    float getEcpm();
}
