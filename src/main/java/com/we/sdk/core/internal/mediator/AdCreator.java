package com.we.sdk.core.internal.mediator;

import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.config.model.LineItem;

/**
 * Makes the adapter of a line item, or null when the loader can't use one.
 */
public interface AdCreator {

    /**
     * null means no adapter for this line item; callers must check for it.
     */
    AdAdapter createAd(LineItem lineItem);
}
