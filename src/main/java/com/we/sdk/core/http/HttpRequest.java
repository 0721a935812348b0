/*
 * Builds one HTTP call for an HttpClient2 and sends it. A Builder collects the client, a domain, a
 * method with an optional path, headers, form parameters or a raw body, and build() hands these to
 * an HttpRequest. Before execute() joins the domain and path, create() must have succeeded and
 * post() or get() must have run. execute() then merges the builder's shared headers and parameters
 * into the per-call maps and calls the client. The client's results come back through
 * CallbackAdapter to a ResponseListener.
 */
package com.we.sdk.core.http;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private static final String LOG_TAG = "wemob-http";

    /**
     * Static, so setDebug on any Builder turns on verbose logging for every request and forces a
     * 30-second cache expiry.
     */
    private static boolean debugEnabled;
    protected Context context;
    protected HttpClient2 httpClient;
    /**
     * True only when the client's createHttpClient call returned without throwing; execute refuses
     * to run otherwise.
     */
    private boolean clientCreated;

    private String domainUrl;
    private int method;
    private String path;

    private String body;
    private String contentType;

    private Map<String, String> headers;
    private Map<String, Object> params;

    private Map<String, String> commonHeaders;
    private Map<String, Object> commonParams;

    private HttpRequest(Builder builder) {
        context = builder.context;
        this.httpClient = builder.client;
        if (httpClient == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("IHttpRequest is null!");
        }
        this.clientCreated = builder.clientCreated;

        this.domainUrl = builder.domainUrl;
        this.path = builder.path;

        this.body = builder.body;
        this.contentType = builder.contentType;
        // Per-call form fields become this request's headers and per-call params its parameters;
        // the same map objects are kept, so additions made before the builder's next post() or
        // get() still reach this request.
        this.headers = builder.formFields;
        this.params = builder.formParams;

        // The builder's long-lived maps survive reset() and are shared by every request built from
        // it; execute merges them in.
        this.commonHeaders = builder.headers;
        this.commonParams = builder.params;
        this.method = builder.method;
    }

    public static void log(String message) {
        // Logs when debug was enabled through a Builder or when the platform allows verbose
        // logging for the wemob-http tag.
        if (debugEnabled || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            Log.v(LOG_TAG, message, null);
        }
    }

    public static class Builder {

        private Context context;
        private HttpClient2 client;
        private boolean clientCreated;
        private String domainUrl;
        private String path;
        private String contentType;
        private String body;

        private Map<String, String> headers = new LinkedHashMap<>();
        private Map<String, Object> params = new LinkedHashMap<>();
        /**
         * Created only by reset(), so addFormField and addParam must follow a post() or get() call
         * on this builder.
         */
        private Map<String, String> formFields;
        private Map<String, Object> formParams;
        /**
         * -1 means no method chosen yet; post() sets 0 and get() sets 1, the only codes execute
         * accepts.
         */
        private int method = -1;

        public Builder(Context context, HttpClient2 client) {
            this.context = context;
            this.client = client;
        }

        private void reset() {
            method = -1;
            path = null;

            // Each new request starts as JSON, so a later setBody alone is enough for execute to
            // choose postWithBody.
            contentType = "application/json; charset=UTF-8";
            body = null;

            formFields = new LinkedHashMap<>();
            formParams = new LinkedHashMap<>();
        }

        public Builder create() {
            return create(false);
        }

        public Builder create(boolean retry) {
            return create(retry, null);
        }

        public Builder create(boolean retry, @Nullable String bodyFormat) {
            try {
                // A failure is only logged, leaving clientCreated false so the problem surfaces as
                // an exception when execute is called.
                client.createHttpClient(context, retry, bodyFormat);
                clientCreated = true;
            } catch (WeSdkConfiguration.WeSdkException e) {
                LogUtil.e(LOG_TAG, "createHttpClient error: ", e);
            }

            return this;
        }

        public Builder setDebug(boolean enable) {
            debugEnabled = enable;
            client.setDebug(enable);
            return this;
        }

        /**
         * 按字段格式提交
         */
        public Builder post() {
            return post("");
        }

        /**
         * 按字段格式提交
         */
        public Builder post(String path) {
            // Clears the previous request's path, body and per-call maps but keeps the domain, the
            // added headers and the client.
            reset();
            this.path = path;
            method = 0;
            return this;
        }

        /**
         * 按Json格式提交
         */
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder get() {
            return get("");
        }

        public Builder get(String path) {
            reset();
            this.path = path;
            method = 1;
            return this;
        }

        /**
         * 设置domain
         */
        public Builder setPath(String domainUrl) {
            this.domainUrl = domainUrl;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addFormField(String key, String value) {
            formFields.put(key, value);
            return this;

        }

        public Builder addParam(String key, Object value) {
            formParams.put(key, value);
            return this;

        }

        /**
         * 设置重试机制
         */
        public Builder setRetry(boolean enable) {
            client.setRetry(context, enable);
            return this;
        }

        /**
         * 设置缓存有效期
         */
        public Builder setCacheExpiration(long seconds) {
            // Debug mode overrides any requested value, and zero falls back to 900 seconds; for
            // example setCacheExpiration(0) stores 900 with debug off and 30 with debug on.
            if (debugEnabled) {
                seconds = 30;
            }

            if (seconds == 0) {
                seconds = 900L;
            }

            log("cacheExpirationSec: " + seconds + "s");
            client.setCacheExpiration(context, seconds);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public void execute(ResponseListener listener) {
        // Both order checks throw before any network call is made.
        if (!clientCreated) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Failed to createHttpClient.");
        }

        if (method == -1) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("You must be call post/get method!");
        }

        String url = buildUrl(domainUrl, path);

        // 合并 header
        try {
            // Builder-level headers overwrite per-call entries with the same key, so addHeader
            // wins over addFormField; any exception while merging is swallowed and the request
            // goes ahead.
            for(String formKey : commonHeaders.keySet()) {
                String formValue = commonHeaders.get(formKey);
                headers.put(formKey, formValue);
            }
        } catch (Exception e) {
        }

        // 合并 body
        try {
            for(String paramKey : commonParams.keySet()) {
                Object paramValue = commonParams.get(paramKey);
                params.put(paramKey, paramValue);
            }
        } catch (Exception e) {
        }

        if (method == 0) {
            // A POST sends the raw body only when both body and content type are non-empty;
            // otherwise it uses the parameter-based post with the merged params.
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(contentType)) {
                postWithBody(url, body, headers, contentType, new CallbackAdapter(listener));

            } else {
                post(url, headers, params, new CallbackAdapter(listener));

            }
        } else if (method == 1){
            get(url, headers, params, new CallbackAdapter(listener));

        } else {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Call unknown http method: " + method);
        }
    }

    private String buildUrl(String domainUrl, String path) {
        if (TextUtils.isEmpty(domainUrl)) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("DomainUrl is null");
        }

        // Plain concatenation with no separator added: a domain "host" and path "/v1" give
        // "host/v1", and an empty path yields the domain alone.
        if (TextUtils.isEmpty(path)) {
            return domainUrl;

        } else {
            return domainUrl + path;
        }
    }

    private void post(String url, Map<String, String> headers, Map<String, Object> params, CallbackAdapter cb) {
        httpClient.post(context, url, headers, params, cb);
    }

    private void get(String url, Map<String, String> headers, Map<String, Object> params, CallbackAdapter cb) {
        httpClient.get(context, url, headers, params, cb);
    }

    private void postWithBody(String url, String body, Map<String, String> headers, String contentType, CallbackAdapter cb) {
        httpClient.postWithBody(context, url, body, headers, contentType, cb);
    }

    /**
     * Bridges the client's two result callbacks onto a ResponseListener: onResult goes to
     * handleFailure and onResultWithHeaders to handleResponse, with the url dropped.
     */
    public static class CallbackAdapter {
        private ResponseListener callback;
        public CallbackAdapter(ResponseListener callback) {
            this.callback = callback;
        }

        public void onResult(String url, int code, String message) {
            callback.handleFailure(code, message);
        }

        public void onResultWithHeaders(String url, int code, Map<String, String> headers, String data) {
            callback.handleResponse(code, headers, data);
        }
    }

}
