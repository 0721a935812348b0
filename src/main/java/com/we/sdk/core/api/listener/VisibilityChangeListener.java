/*
 * Hears visibility changes as a single boolean, true on becoming visible.
 */
package com.we.sdk.core.api.listener;

public interface VisibilityChangeListener {

    void onVisibilityChange(boolean visible);
}
