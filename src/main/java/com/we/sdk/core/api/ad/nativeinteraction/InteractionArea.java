package com.we.sdk.core.api.ad.nativeinteraction;

/**
 * Which part of a native ad's view takes clicks.
 */
public enum InteractionArea {
    /**
     * Declaration order sets ordinal(), so add new areas at the end.
     */
    ALL,
    CALL_TO_ACTION,
    NON_MEDIA_VIEW
}
