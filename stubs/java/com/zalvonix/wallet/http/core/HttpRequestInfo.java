package com.zalvonix.wallet.http.core;

import java.util.Map;

/**
 * Stand-in for the wallet HTTP library: what one request sends (URL, form values, headers).
 */
public interface HttpRequestInfo {

    String getUrl();

    Map<String, Object> getParams();

    Map<String, String> getHeaders();
}
