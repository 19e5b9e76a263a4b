package com.zalvonix.wallet.http.core;

/**
 * Stand-in for the wallet HTTP library's request handle: what a screen keeps to cancel a request.
 */
public interface HttpRequest {

    void cancel();
}
