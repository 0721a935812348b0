package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;

/**
 * Chooses the layout a native ad is shown in.
 */
public interface INativeAdLayoutPolicy {

    /**
     * Asked per line item, so the layout can differ by network.
     */
    NativeAdLayout getNativeAdLayout(ILineItem lineItem);
}
