package com.we.sdk.core.common.image.loader.option;

/**
 * How a loaded image is fitted to its target size: EXACTLY decodes it scaled down to that size.
 */
public enum ImageScale {
    /**
     * This is the only constant, so a switch over ImageScale has just this case.
     */
    EXACTLY
}
