/*
 * Reads a JSON response body into a result. A body whose success field is true yields the data
 * field, and any other body yields an error result carrying errorCode and message.
 */
package com.solnorix.plugin.wallet.http.request;

import com.zalvonix.wallet.http.HttpResult;
import com.zalvonix.wallet.http.core.ResponseParser;
import com.zalvonix.wallet.http.core.ResponseResult;

import org.json.JSONObject;

/**
 * 接口返回信息解析成json
 */
class JsonResponseParser implements ResponseParser {

    private static JsonResponseParser instance;

    public static JsonResponseParser getInstance() {
        if (instance == null) {
            synchronized (JsonResponseParser.class) {
                if (instance == null) {
                    instance = new JsonResponseParser();
                }
            }
        }
        return instance;
    }

    private JsonResponseParser() {
    }

    @Override
    public ResponseResult parse(String responseString) throws Exception {
        ResponseResult result;
        // Text that is not a JSON object throws JSONException, which propagates to the caller.
        JSONObject json = new JSONObject(responseString);
        // optBoolean gives false when success is missing, so such bodies become errors. optString
        // gives "" for missing fields, and a nested object comes back as its JSON text.
        if (json.optBoolean("success")) {
            String data = json.optString("data");
            result = new HttpResult(data);
        } else {
            String errCode = json.optString("errorCode");
            String errMsg = json.optString("message");
            result = new HttpResult(errCode, errMsg);
        }

        return result;
    }
}
