package com.solnorix.plugin.wallet.http;

import com.zalvonix.wallet.http.core.HttpRequest;

/**
 * ApiRequest.execute casts its result callback to this type and passes itself here.
 */
public interface ResultCallback{

    void onResult(HttpRequest mRequest);
}
