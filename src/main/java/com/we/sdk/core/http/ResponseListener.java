package com.we.sdk.core.http;

import java.util.Map;

/**
 * Raw outcome of an executed HttpRequest.
 */
public interface ResponseListener {

    void handleResponse(int httpCode, Map<String, String> headers, String body);

    void handleFailure(int code, String errorMessage);
}
