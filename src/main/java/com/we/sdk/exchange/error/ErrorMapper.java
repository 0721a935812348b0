package com.we.sdk.exchange.error;

import com.we.sdk.exchange.ExchangeAdError;

import java.net.HttpURLConnection;

/**
 * Turns the code of a failed bid request into an ExchangeAdError.
 */
public class ErrorMapper {

    /**
     * 204 is no fill, a code <= 0 a request without reply, 4xx an invalid request; anything else is
     * an internal error.
     */
    public static ExchangeAdError map(int code) {
        // 204 is checked first, so it is no fill rather than an internal error like other 2xx
        // codes.
        if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            return ExchangeAdError.noFill("No Fill");
        } else if (code <= 0) {
            return new ExchangeAdError(ExchangeAdError.NETWORK_ERROR, "Network Error");
        } else if (code >= 400 && code < 500) {
            return new ExchangeAdError(ExchangeAdError.INVALID_REQUEST, "Invalid Request: " + code);
        }
        return ExchangeAdError.internalError("Server Error: " + code);
    }
}
