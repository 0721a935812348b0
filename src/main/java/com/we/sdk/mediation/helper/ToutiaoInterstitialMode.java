/*
 * Named values for ToutiaoHelper.getInterstitialMode; NORMAL (0) is the default when no mode is
 * configured.
 */
package com.we.sdk.mediation.helper;

public class ToutiaoInterstitialMode {
    public static final int NORMAL = 0;
    public static final int FULLSCREENVIDEO = 1;
}
