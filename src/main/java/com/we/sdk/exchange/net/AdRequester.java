package com.we.sdk.exchange.net;

import com.we.sdk.core.internal.utils.FileUtil;
import com.we.sdk.exchange.inner.vast.cache.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the exchange's requests in the background and answers on that background thread.
 */
public class AdRequester {
    /**
     * Each send runs on a pool thread. Idle threads are reused, and concurrent sends never wait
     * for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ResponseCallback {

        void onSuccess(String response);

        /**
         * @param code the HTTP status, 204 for no fill, or -1 when no reply came
         */
        void onFail(int code);
    }

    /**
     * POSTs body to endpoint; with a null endpoint, body is a URL to GET (a tracker) and the
     * callback may be null.
     */
    public static void send(final String body, final String endpoint, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no status was read.
                int code = -1;
                String response = null;
                HttpURLConnection connection = null;
                try {
                    // Without an endpoint, body is the URL and the request is a plain GET.
                    connection = HttpUtils.openConnection(endpoint == null ? body : endpoint);
                    if (endpoint != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        // The body is written as UTF-8, matching the charset declared above.
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // Only a 2xx other than 204 is read. A 204 and every other status go to onFail
                    // with that code.
                    if (code / 100 == 2 && code != HttpURLConnection.HTTP_NO_CONTENT) {
                        response = new String(FileUtil.readStream(connection.getInputStream()), "UTF-8");
                    }
                } catch (IOException e) {
                    // This also applies when the status arrived but reading the body failed, so
                    // that case counts as no reply.
                    code = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The callback runs on this pool thread; callers post to the main thread
                // themselves.
                if (callback != null) {
                    if (response != null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFail(code);
                    }
                }
            }
        });
    }
}
