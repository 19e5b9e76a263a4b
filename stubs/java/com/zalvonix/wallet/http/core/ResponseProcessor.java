package com.zalvonix.wallet.http.core;

import okhttp3.Response;

/**
 * Stand-in for the wallet HTTP library: turns the HTTP response into the text the envelope parser reads.
 */
public interface ResponseProcessor {

    ResponseResult process(Response originResponse) throws Exception;
}
