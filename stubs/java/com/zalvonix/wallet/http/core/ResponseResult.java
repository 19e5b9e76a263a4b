package com.zalvonix.wallet.http.core;

/**
 * Stand-in for the wallet HTTP library: a step's outcome, either data or an error code and message.
 */
public interface ResponseResult {

    boolean isSuccess();

    String getData();

    String getErrorCode();

    String getErrorMsg();
}
