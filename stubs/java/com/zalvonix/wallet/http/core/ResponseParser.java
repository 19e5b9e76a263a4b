package com.zalvonix.wallet.http.core;

/**
 * Stand-in for the wallet HTTP library: the envelope parser, which splits a response body into data
 * or an error.
 */
public interface ResponseParser {

    ResponseResult parse(String responseString) throws Exception;
}
