package com.we.sdk.core.http;

/**
 * Result of one API call; onFailure gets a code <= 0 when the request never got a reply.
 */
public interface ResponseCallback<T> {

    <R extends HttpResponse<T>> void onResponse(R response);

    void onFailure(int statusCode, String errorMessage);
}
