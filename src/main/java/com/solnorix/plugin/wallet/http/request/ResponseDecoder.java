/*
 * Reads the raw HTTP response into a result. The body is decrypted when the server sets the
 * encryptedVersion header, and passed through unchanged when that header is absent or empty. A
 * decryption that yields empty text becomes a RESPONSE_DECRYPT_ERROR result instead.
 */
package com.solnorix.plugin.wallet.http.request;

import com.zalvonix.wallet.http.HttpResult;
import com.zalvonix.wallet.http.core.ResponseProcessor;
import com.zalvonix.wallet.http.core.ResponseResult;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;

import okhttp3.Response;

/**
 * 接口回复信息解码
 */
class ResponseDecoder implements ResponseProcessor {

    private static ResponseDecoder instance;

    public static ResponseDecoder getInstance() {
        if (instance == null) {
            synchronized (ResponseDecoder.class) {
                if (instance == null) {
                    instance = new ResponseDecoder();
                }
            }
        }
        return instance;
    }

    private ResponseDecoder() {
    }

    @Override
    public ResponseResult process(Response originResponse) throws Exception {
        ResponseResult result;
        // An OkHttp response body can be read only once, and the whole body is loaded here.
        String responseString = originResponse.body().string();
        String encryptedVersion = originResponse.header("encryptedVersion");
        if (StringUtils.isEmpty(encryptedVersion)) {
            result = new HttpResult(responseString);
        } else {
            responseString = CurrentPasswordRequest.decryptResponse(responseString);
            if (StringUtils.isNotEmpty(responseString)) {
                result = new HttpResult(responseString);
            } else {
                // If ErrorMessageResolver gets this code and message, valueOf finds the constant
                // but no case matches, so the message text itself is returned.
                result = new HttpResult(ErrorCode.RESPONSE_DECRYPT_ERROR.getErrorCode(), "Response decrypt error");
            }
        }
        return result;
    }

}
