/*
 * Turns a raw response body into an HttpResponse for a ResponseCallback. It reads code and version
 * from the outer JSON, decrypts the data field with the SDK's app id, and passes the result to the
 * subclass's fromJson to build the payload. The final code decides whether the callback gets
 * onResponse or onFailure.
 */
package com.we.sdk.core.http;

import android.os.Looper;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.internal.utils.CryptoUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class ResponseHandler<B> implements ResponseListener {

    private ResponseCallback<B> responseCallback;

    public ResponseHandler(ResponseCallback<B> responseCallback) {
        this.responseCallback = responseCallback;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public final void handleResponse(int httpCode, Map<String, String> headers, String data) {
        HttpResponse<B> httpResponse = new HttpResponse<>();
        httpResponse.code = httpCode;
        httpResponse.headers = headers;

        String errorMsg = null;
        try {
            // 解析数据
            JSONObject rootJo = new JSONObject(data);
            // The code inside the JSON body replaces the HTTP status, so a transport 200 carrying
            // code 500 is reported as a failure.
            httpResponse.code = (Integer) JsonUtil.get(rootJo, "code");
            httpResponse.version = (Integer) JsonUtil.get(rootJo, "v");

            try {
                String encodeData = (String) JsonUtil.get(rootJo, "data");

                // 解码数据
                long start = System.currentTimeMillis();
                String decode = CryptoUtil.decrypt(encodeData, WeSdk.getDefault().getAppId());
                long elapsed = System.currentTimeMillis() - start;
                HttpRequest.log("decrypt cost: " + elapsed + "ms");

                // 开始自定义解析
                httpResponse.data = fromJson(new JSONObject(decode));
            } catch (Exception ignore) {
                // 此处解析数据失败无需做特殊处理
            }

        } catch (Exception e) {
            errorMsg = e.getMessage();
        } finally {
            // 检查返回码是否正常
            if (httpResponse.code / 100 == 2) {
                // Reached for any code from 200 to 299, even when parsing failed: with HTTP 200
                // and a body that is not JSON, the code stays 200, so onResponse gets null data
                // and errorMsg is discarded.
                HttpRequest.log("Success to fetch data in " + (isMainThread() ? "main" : "background") + " thread: " + httpResponse.data);
                responseCallback.onResponse(httpResponse);
            } else {
                handleFailure(httpResponse.code, errorMsg);
            }
        }
    }

    @Override
    public final void handleFailure(int code, String errorMessage) {
        HttpRequest.log("Failed to fetch response data[" + code + "]: " + errorMessage);
        responseCallback.onFailure(code, errorMessage);
    }

    // 返回实例化的B
    public abstract B fromJson(JSONObject obj);

}
