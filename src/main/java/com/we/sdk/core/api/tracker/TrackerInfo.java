/*
 * Builds a read-only summary of a line item for tracking: eCPM, network id, the network-specific
 * ad unit id, the app-level ad unit id and the ad type value. The constructor is private, so
 * fromLineItem is the only way to make one, and that method copies the fields once. lookupAdUnitId
 * picks the network-specific id from the line item's server extras, using the key that network's
 * configuration uses. Networks without a key there fall back to the mediation id.
 */
package com.we.sdk.core.api.tracker;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.Map;

public class TrackerInfo {

    /**
     * eCPM
     */
    private float ecpm;

    /**
     * network id
     */
    private int networkId;

    /**
     * network ad unit id
     */
    private String lineItemAdUnitId = "";

    /**
     * ad unit id
     */
    private String adUnitId = "";

    /**
     * ad type
     */
    private int adType;

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("TrackerInfo: networkId is ");
        sb.append(networkId).append(", ");
        sb.append("lineItemAdUnitId is ");
        sb.append(lineItemAdUnitId).append(", ");
        sb.append("adUnitId is ");
        sb.append(adUnitId).append(", ");
        sb.append("adType is ");
        sb.append(adType).append(", ");
        sb.append("eCPM is ");
        sb.append(ecpm);

        return sb.toString();
    }

    /**
     * Private, so an instance only ever gets its values from fromLineItem.
     */
    private TrackerInfo() {

    }

    public float geteCPM() {

        return ecpm;
    }

    public int getNetworkId() {

        return networkId;
    }

    public String getLineitemAdUnitId() {

        return lineItemAdUnitId;
    }

    public String getAdUnitId() {

        return adUnitId;
    }

    public int getAdType() {

        return adType;
    }

    public static TrackerInfo fromLineItem(ILineItem iLineItem) {

        // The argument must be null or a LineItem, because this cast throws ClassCastException for
        // any other ILineItem.
        LineItem lineItem = (LineItem) iLineItem;
        TrackerInfo trackerInfo = new TrackerInfo();
        // A null line item gives an instance with eCPM 0, network id 0, ad type 0 and both ids
        // empty.
        if (lineItem != null) {

            trackerInfo.ecpm = lineItem.getEcpm();
            trackerInfo.networkId = lineItem.getNetwork().getNetworkId();
            trackerInfo.lineItemAdUnitId = lookupAdUnitId(lineItem);
            trackerInfo.adUnitId = lineItem.getAdUnitId();
            trackerInfo.adType = lineItem.getAdType().getValue();
        }

        return trackerInfo;
    }

    /**
     * Each network constant is mapped to its own server-extras key. Several networks share a key,
     * such as placement_id, adunit_id, zone_id or pos_id.
     */
    private static String lookupAdUnitId(LineItem lineItem) {

        String adUnitId;
        // Map.get returns null for a missing key, so a line item without the expected entry gives
        // a null id, which replaces the empty-string default.
        Map<String, String> serverExtras = lineItem.getServerExtras();
        switch (lineItem.getNetwork()) {

            case FACEBOOK:
                adUnitId = serverExtras.get("placement_id");
                break;

            case ADMOB:
                adUnitId = serverExtras.get("adunit_id");
                break;

            case DFP:
                adUnitId = serverExtras.get("adunit_id");
                break;

            case INMOBI:
                adUnitId = serverExtras.get("placement_id");
                break;

            case MOPUB:
                adUnitId = serverExtras.get("adunit_id");
                break;

            case ADGENERATION:
                adUnitId = serverExtras.get("location_id");
                break;

            case TOUTIAO:
                adUnitId = serverExtras.get("code_id");
                break;

            case GDT:
                adUnitId = serverExtras.get("pos_id");
                break;

            case BAIDU:
                adUnitId = serverExtras.get("adplace_id");
                break;

            case FYBER:
                adUnitId = serverExtras.get("spot_id");
                break;

            case IRON_SOURCE:
                adUnitId = serverExtras.get("instance_id");
                break;

            case VUNGLE:
                adUnitId = serverExtras.get("placement_reference_id");
                break;

            case ADCOLONY:
                adUnitId = serverExtras.get("zone_id");
                break;

            case DAP:
                adUnitId = serverExtras.get("placement_id");
                break;

            case MAIO:
                adUnitId = serverExtras.get("zone_id");
                break;

            case APPLOVIN:
                adUnitId = serverExtras.get("zone_id");
                break;

            case UNITY:
                adUnitId = serverExtras.get("placement_id");
                break;

            case CHARTBOOST:
                adUnitId = serverExtras.get("location");
                break;

            case _4399:
                adUnitId = serverExtras.get("pos_id");
                break;

            case MOBVISTA:
                adUnitId = serverExtras.get("adunit_id");
                break;

            case FLURRY:
                adUnitId = serverExtras.get("adunit_name");
                break;

            case XiaoMi:
                adUnitId = serverExtras.get("position_id");
                break;

            case _360:
                adUnitId = serverExtras.get("adspace_id");
                break;

            case TAPJOY:
                adUnitId = serverExtras.get("placement_name");
                break;

            case NEND:
                adUnitId = serverExtras.get("spot_id");
                break;

            case DISPLAYIO:
                adUnitId = serverExtras.get("placement_id");
                break;

            case VIVO:
                adUnitId = serverExtras.get("pos_id");
                break;

            case OPPO:
                adUnitId = serverExtras.get("pos_id");
                break;

            // These three networks read the id from getMedId instead of the server extras.
            case DSPMOB:
                adUnitId = lineItem.getMedId();
                break;

            case AMAZON:
                adUnitId = lineItem.getMedId();
                break;

            case CREATIVE:
                adUnitId = lineItem.getMedId();
                break;

            // Any network not listed above also uses the mediation id, so new network constants
            // still produce a value without a dedicated case.
            default:
                adUnitId = lineItem.getMedId();
                break;
        }

        return adUnitId;
    }
}
