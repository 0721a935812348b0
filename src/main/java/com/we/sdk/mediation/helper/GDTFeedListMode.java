/*
 * Named values for the GDT feed-list mode; NATIVE (0) is GDTHelper's default.
 */
package com.we.sdk.mediation.helper;

public class GDTFeedListMode {
    public static final int NATIVE = 0;
    public static final int EXPRESS = 1;
}
