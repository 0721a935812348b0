package com.we.sdk.core.api.ad.interaction;

/**
 * An ImpressionListener that only needs onImpression().
 */
public abstract class SimpleImpressionListener implements ImpressionListener {

    @Override
    public void onVisible() {
    }

    /**
     * Hidden windows are ignored here. Override to react to them.
     */
    @Override
    public void onHiden() {
    }
}
