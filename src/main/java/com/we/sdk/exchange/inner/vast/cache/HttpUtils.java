/*
 * Opens an HttpURLConnection to a URL with 10-second connect and read timeouts; setting the method
 * and connecting are left to the caller.
 */
package com.we.sdk.exchange.inner.vast.cache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final int TIMEOUT = 10 * 1000;

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
