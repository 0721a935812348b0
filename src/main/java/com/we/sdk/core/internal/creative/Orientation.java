package com.we.sdk.core.internal.creative;

/**
 * The orientation a full-screen creative asks for.
 */
public enum Orientation {
    /**
     * For a creative that asks for neither portrait nor landscape.
     */
    UNDEFINED,
    PORTRAIT,
    LANDSCAPE
}
