/*
 * Carries the URL, parameters and headers of one request to the HTTP library. It keeps the maps it
 * is given rather than copies, and ApiRequest passes in its own headers map.
 */
package com.solnorix.plugin.wallet.http.request;

import android.support.annotation.NonNull;

import com.zalvonix.wallet.http.core.HttpRequestInfo;

import java.util.Map;

/**
 * 钱包请求参数
 */
public class RequestData implements HttpRequestInfo {

    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;

    public RequestData(@NonNull String url,  @NonNull Map<String, Object> params, @NonNull Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
