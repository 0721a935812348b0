/*
 * Holds an ad failure made of a fixed category code and optional context added by chained calls.
 * The public factory methods are the only way to create one, since the constructor is private. The
 * constructor derives a base message from the category code. Then appendError records a
 * lower-level code and detail, and the inner* setters attach the message, network, ad unit and
 * line item text. getMessage and toString turn these into strings.
 */
package com.we.sdk.core.api.listener;

import android.text.TextUtils;

import com.we.sdk.core.api.model.Network;

public class AdError {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_TIMEOUT = 4;

    /**
     * Each call returns a new instance, because the setters below change the object they are
     * called on.
     */
    public static AdError INTERNAL_ERROR() {

        return new AdError(ERROR_CODE_INTERNAL_ERROR);
    }

    public static AdError INVALID_REQUEST() {

        return new AdError(ERROR_CODE_INVALID_REQUEST);
    }

    public static AdError NETWORK_ERROR() {

        return new AdError(ERROR_CODE_NETWORK_ERROR);
    }

    public static AdError NO_FILL() {

        return new AdError(ERROR_CODE_NO_FILL);
    }

    public static AdError TIMEOUT() {

        return new AdError(ERROR_CODE_TIMEOUT);
    }

    private String message;
    private Network network = Network.UNKNOWN;
    private String adUnitName = "";
    private String adUnitId = "";
    private String lineItemParams = "";
    /**
     * A secondary code separate from the category code. It stays −1 until an appendError overload
     * that takes an int sets it.
     */
    private int errorCode;
    private String detailMessage;

    private String baseMessage;
    private final int code;

    private AdError(int code) {

        this.code = code;
        // The base message is fixed here and never changes, even though the setters update the
        // other fields.
        this.baseMessage = describeCode(this.code);
        this.errorCode = -1;
        this.detailMessage = "";
    }

    public int getCode() {

        return code;
    }

    private String describeCode(int errorCode) {

        String message;
        switch (errorCode) {

            case AdError.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal Error";
                break;

            case AdError.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid Request";
                break;

            case AdError.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error";
                break;

            case AdError.ERROR_CODE_NO_FILL:
                message = "No Fill";
                break;

            case AdError.ERROR_CODE_TIMEOUT:
                message = "Timeout";
                break;

            // Used only for codes outside 0 to 4, which the shown factories never pass.
            default:
                message = "Unknown";
                break;
        }

        return message;
    }

    public AdError appendError(int errorCode) {

        this.errorCode = errorCode;
        return this;
    }

    public AdError appendError(String message) {

        this.detailMessage = message;
        return this;
    }

    /**
     * Every overload returns this, so the calls chain. For example, NO_FILL().appendError(20,
     * "empty") gives code 3, errorCode 20 and detail "empty".
     */
    public AdError appendError(int errorCode, String message) {

        this.errorCode = errorCode;
        this.detailMessage = message;
        return this;
    }

    /**
     * Joins the base message, inner message and detail with underscores. For example,
     * NO_FILL().innerMessage("x").appendError("y") gives "No_Fill_x_y"?? No: it gives "No
     * Fill_x_y".
     */
    public String getMessage() {

        StringBuilder sb = new StringBuilder();
        sb.append(baseMessage);
        sb.append("_");
        sb.append(message);
        sb.append("_");
        sb.append(detailMessage);

        return sb.toString();
    }

    public AdError innerMessage(String message) {

        this.message = message;
        return this;
    }

    public AdError innerNetwork(Network network) {

        this.network = network;
        return this;
    }

    public AdError innerAdUnitName(String adUnitName) {

        this.adUnitName = adUnitName;
        return this;
    }

    public AdError innerAdUnitId(String adUnitId) {

        this.adUnitId = adUnitId;
        return this;
    }

    public AdError innerLineItemParams(String params) {

        this.lineItemParams = params;
        return this;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("ErrorCode is [");
        sb.append(code);
        sb.append("], Message is [");
        // TextUtils.isEmpty treats null as empty, so an unset inner message adds nothing. For
        // example, TIMEOUT() with no inner message shows "Message is [Timeout]".
        sb.append(baseMessage).append(TextUtils.isEmpty(message) ? "" : ("_" + message));
        sb.append("]");

        sb.append("\nAdUnit is [name: ");
        sb.append(adUnitName);
        sb.append(", id: ");
        sb.append(adUnitId);
        sb.append("]");

        sb.append("\nNetwork is [");
        sb.append(network.toString());
        sb.append("], ErrorCode is [");
        sb.append(errorCode);
        sb.append("], Message is [");
        sb.append(detailMessage);
        sb.append("]");

        sb.append("\nLineItem is [");
        sb.append(lineItemParams);
        sb.append("]");

        return sb.toString();
    }
}
