/*
 * Sends the SDK's requests. get() puts the encoded params into the URL's query string, post()
 * sends them as a form body, and postWithBody() sends a body the caller supplies. All three end in
 * send(), which runs on the thread pool: it first looks for a cached reply, then makes one or two
 * attempts over HttpURLConnection, and posts the outcome to the main looper. cacheSeconds is
 * shared state that each request takes and resets, so setCacheExpiration must come right before
 * the get() it is meant for. debug and retry are read when the request runs on the pool, not when
 * it is queued.
 */
package com.we.sdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.utils.FileUtil;
import com.we.sdk.core.net.http.base.cache.DiskCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The SDK's HTTP client, on HttpURLConnection. Requests run on a background pool and every result
 * reaches its CallbackAdapter on the main looper; a request that gets no reply reports a code of
 * -1. A GET reply is kept in DiskCache for the expiration set just before that request.
 */
public class HttpClient2 {
    private static final String TAG = "HttpClient2";
    private static final int TIMEOUT = 15 * 1000;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean retry;
    private long cacheSeconds;

    /**
     * A retry asked for here or through setRetry stays on.
     */
    public void createHttpClient(Context context, boolean retry, @Nullable String bodyFormat)
            throws WeSdkConfiguration.WeSdkException {
        // The null check happens before retry is touched, so a failed call changes nothing.
        if (context == null) {
            throw new WeSdkConfiguration.WeSdkException("Context is null");
        }
        // This is an OR-assignment, so passing false here never turns off a retry that is already
        // on.
        this.retry |= retry;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * With retry on, a request that gets no reply is sent once more.
     */
    public void setRetry(Context context, boolean retry) {
        this.retry = retry;
    }

    /**
     * Applies to the next request only.
     */
    public void setCacheExpiration(Context context, long seconds) {
        cacheSeconds = seconds;
    }

    public void get(Context context, String url, Map<String, String> headers, Map<String, Object> params,
                    HttpRequest.CallbackAdapter cb) {
        String query = encode(params);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        // takeCacheSeconds() runs on the caller's thread, so the pending expiration is tied to
        // this request even though it is sent later.
        send("GET", url, headers, null, null, takeCacheSeconds(), cb);
    }

    public void post(Context context, String url, Map<String, String> headers, Map<String, Object> params,
                     HttpRequest.CallbackAdapter cb) {
        // The pending expiration is cleared so it cannot spill onto a later GET, and POST replies
        // are passed 0, so they are never cached.
        takeCacheSeconds();
        send("POST", url, headers, encode(params), "application/x-www-form-urlencoded", 0, cb);
    }

    public void postWithBody(Context context, String url, String body, Map<String, String> headers,
                             String contentType, HttpRequest.CallbackAdapter cb) {
        takeCacheSeconds();
        send("POST", url, headers, body, contentType, 0, cb);
    }

    /**
     * Returns the pending expiration and resets it to 0, which is why one setCacheExpiration()
     * call covers one request.
     */
    private long takeCacheSeconds() {
        long seconds = cacheSeconds;
        cacheSeconds = 0;
        return seconds;
    }

    /**
     * Keys and values are encoded as UTF-8, and a null value becomes an empty string. A null or
     * empty map gives "", and get() then leaves the URL unchanged.
     */
    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                } catch (IOException ignore) {
                }
            }
        }
        return sb.toString();
    }

    private void send(final String method, final String url, final Map<String, String> headers,
                      final String body, final String contentType, final long cacheSeconds,
                      final HttpRequest.CallbackAdapter cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    LogUtil.d(TAG, method + " " + url);
                }
                // The cache is keyed by the full URL, query included. A hit is answered with code
                // 200 and an empty header map, and the network is not used.
                if (cacheSeconds > 0) {
                    String cached = DiskCache.get(url);
                    if (cached != null) {
                        deliver(cb, url, 200, new HashMap<String, String>(), cached);
                        return;
                    }
                }
                IOException error = null;
                // The counter starts at 2 with retry on and at 1 without. Only an IOException
                // leads to another attempt: any HTTP status, even 500, is delivered at once.
                for (int attempt = retry ? 2 : 1; attempt > 0; attempt--) {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        conn.setRequestMethod(method);
                        if (headers != null) {
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                if (header.getValue() != null) {
                                    conn.setRequestProperty(header.getKey(), header.getValue());
                                }
                            }
                        }
                        // Content-Type is set only when there is a body, and GET never sends one.
                        if (body != null) {
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", contentType);
                            OutputStream out = conn.getOutputStream();
                            out.write(body.getBytes("UTF-8"));
                            out.close();
                        }
                        int code = conn.getResponseCode();
                        Map<String, String> replyHeaders = new HashMap<>();
                        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                            // HttpURLConnection lists the status line under a null key, which this
                            // check skips. For a repeated header, only its first value is kept.
                            if (header.getKey() != null && !header.getValue().isEmpty()) {
                                replyHeaders.put(header.getKey(), header.getValue().get(0));
                            }
                        }
                        // getInputStream() throws for 4xx and 5xx codes, so those bodies are read
                        // from getErrorStream(). That stream can be null, which gives a reply of
                        // "".
                        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        // The reply is unzipped only when the server says it is gzip-encoded.
                        if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                            in = new GZIPInputStream(in);
                        }
                        String reply = in == null ? "" : new String(FileUtil.readStream(in), "UTF-8");
                        // Only 2xx replies are stored: 200 is cached, 304 and 404 are not.
                        if (cacheSeconds > 0 && code / 100 == 2) {
                            DiskCache.put(url, reply, cacheSeconds);
                        }
                        deliver(cb, url, code, replyHeaders, reply);
                        // Returning ends the loop, so there is no second attempt, and the finally
                        // block still disconnects.
                        return;
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                // This is reached only when every attempt threw. The message is the last
                // exception's toString(), and it goes to onResult() with -1 instead of
                // onResultWithHeaders().
                final String message = String.valueOf(error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(url, -1, message);
                    }
                });
            }
        });
    }

    /**
     * Every reply reaches the callback through the main looper, so callbacks may touch the UI.
     */
    private void deliver(final HttpRequest.CallbackAdapter cb, final String url, final int code,
                         final Map<String, String> headers, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onResultWithHeaders(url, code, headers, body);
            }
        });
    }
}
