package com.we.sdk.exchange.util;

import com.we.sdk.core.api.utils.LogUtil;

/**
 * The exchange's debug log, quiet as LogUtil is.
 */
public class ExchangeLog {

    /**
     * Logs at debug level. Tag and message go to LogUtil unchanged.
     */
    public static void log(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
