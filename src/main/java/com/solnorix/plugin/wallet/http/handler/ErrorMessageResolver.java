/*
 * Turns an error code and a server message into text for the user. Known transport-level errors
 * get fixed resource strings, and everything else keeps the server message, falling back to a
 * generic string when that message is empty. A single shared instance is handed out by
 * getInstance.
 */
package com.solnorix.plugin.wallet.http.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zalvonix.wallet.http.core.ErrorMessageProvider;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.http.ErrorCode;

/**
 * 接口返回错误码解析器。
 */
public class ErrorMessageResolver implements ErrorMessageProvider {

    private static ErrorMessageResolver instance;

    public static ErrorMessageResolver getInstance() {
        if (instance == null) {
            synchronized (ErrorMessageResolver.class) {
                if (instance == null) {
                    instance = new ErrorMessageResolver();
                }
            }
        }
        return instance;
    }

    private ErrorMessageResolver() {
    }

    @Override
    public String getErrorMessage(Context context, String errorCode, String errorMsg) {
        try {
            // valueOf matches constant names, not code values, so a server code such as "102"
            // throws and drops to the fallback below, as does a null code. Only the
            // library-derived names can reach the specific cases.
            ErrorCode errorInfo = ErrorCode.valueOf(errorCode);
            switch (errorInfo) {
                case IO_ERROR:
                    return context.getString(R.string.http_io_error);
                case RESPONSE_ERROR:
                case RESPONSE_PARSE_ERROR:
                case RESPONSE_PROCESS_ERROR:
                    return context.getString(R.string.http_response_error);
                case RESPONSE_HTTP_STATUS_ERROR:
                    // The errorMsg, which ApiRequest treats as the numeric HTTP status for this
                    // code, is formatted into the message.
                    return context.getString(R.string.http_response_status_error, errorMsg);
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = context.getString(R.string.http_error);
        }
        return errorMsg;
    }
}
