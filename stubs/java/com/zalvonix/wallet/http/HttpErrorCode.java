package com.zalvonix.wallet.http;

/**
 * Stand-in for the wallet HTTP library's own error codes; a code is the constant's name.
 */
public enum HttpErrorCode {
    ERROR,
    IO_ERROR,
    RESPONSE_ERROR,
    RESPONSE_PARSE_ERROR,
    RESPONSE_PROCESS_ERROR,
    RESPONSE_HTTP_STATUS_ERROR
}
