/*
 * Holds a failure code and message. The four constants are the codes; internalError() and noFill()
 * build two of them, and the others go through the constructor.
 */
package com.we.sdk.exchange;

/**
 * Why an exchange ad failed to load: a code, as AdError's, and a message.
 */
public class ExchangeAdError {
    public static final int INTERNAL_ERROR = 0;
    public static final int INVALID_REQUEST = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public ExchangeAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ExchangeAdError internalError(String message) {
        return new ExchangeAdError(INTERNAL_ERROR, message);
    }

    public static ExchangeAdError noFill(String message) {
        return new ExchangeAdError(NO_FILL, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, noFill("No Fill") prints as "ExchangeAdError [3] No Fill".
        return "ExchangeAdError [" + code + "] " + message;
    }
}
