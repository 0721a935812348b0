/*
 * One callback for an impression, with no first-time flag and no hide event.
 */
package com.we.sdk.core.api.listener;

public interface ImpressionListener {

    void onImpression();
}
