package com.zalvonix.wallet.http;

import com.zalvonix.wallet.http.core.ResponseResult;

/**
 * Stand-in for the wallet HTTP library: a plain ResponseResult.
 */
public class HttpResult implements ResponseResult {

    private final boolean success;
    private final String data;
    private final String errorCode;
    private final String errorMsg;

    public HttpResult(String data) {
        this.success = true;
        this.data = data;
        this.errorCode = null;
        this.errorMsg = null;
    }

    public HttpResult(String errorCode, String errorMsg) {
        this.success = false;
        this.data = null;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }
}
