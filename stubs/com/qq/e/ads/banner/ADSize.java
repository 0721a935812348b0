/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
