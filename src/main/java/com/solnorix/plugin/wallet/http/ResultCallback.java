package com.solnorix.plugin.wallet.http;

import com.zalvonix.wallet.http.core.HttpRequest;

/**
 * ApiRequest.execute passes itself here when the context that made it is of this type (a screen),
 * which registers it for cancelling.
 */
public interface ResultCallback{

    void registerRequest(HttpRequest request);
}
