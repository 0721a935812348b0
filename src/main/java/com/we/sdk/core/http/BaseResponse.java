package com.we.sdk.core.http;

/**
 * Code and protocol version of a reply envelope.
 */
public class BaseResponse {
    /**
     * Both stay 0 until something assigns them.
     */
    public int code;
    public int version;
}
