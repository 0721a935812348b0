/*
 * Holds a parsed response: the inherited code and version plus typed data and headers, which
 * toString prints in one bracketed line for logging.
 */
package com.we.sdk.core.http;

import java.util.Map;

public class HttpResponse<R> extends BaseResponse {
    public R data;
    public Map<String, String> headers;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append("code: " + code);
        sb.append(", v: " + version);
        sb.append(", header: " + headers);
        sb.append(", data: " + data);
        sb.append(" ]");
        return sb.toString();
    }
}
