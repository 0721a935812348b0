package com.we.sdk.core.http;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {

    /**
     * The value under key as JSON typed it; throws when the key is absent.
     */
    static Object get(JSONObject json, String key) throws JSONException {
        // There is no conversion, so callers cast. Numbers may come back as Integer, Long or
        // Double.
        return json.get(key);
    }
}
