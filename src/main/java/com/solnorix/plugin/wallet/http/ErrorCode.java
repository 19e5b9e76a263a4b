/*
 * Maps wallet error names to the code strings reported by servers and by the HTTP layer, so a raw
 * code can be tested against a constant with is(). Entries that wrap library errors reuse the
 * library constant's name as their code. Entries built without an argument use their own name.
 */
package com.solnorix.plugin.wallet.http;

import com.zalvonix.wallet.http.HttpErrorCode;

public enum ErrorCode {

    ERROR(HttpErrorCode.ERROR.name()),
    RESPONSE_ERROR(HttpErrorCode.RESPONSE_ERROR.name()),
    RESPONSE_PARSE_ERROR(HttpErrorCode.RESPONSE_PARSE_ERROR.name()),
    RESPONSE_PROCESS_ERROR(HttpErrorCode.RESPONSE_PROCESS_ERROR.name()),
    RESPONSE_HTTP_STATUS_ERROR(HttpErrorCode.RESPONSE_HTTP_STATUS_ERROR.name()),
    IO_ERROR(HttpErrorCode.IO_ERROR.name()),
    SESSION_TIME_OUT("120001"),
    NOT_LOGIN("5"), //未登录
    LOGIN_OTHER_DEVICE("120002"),
    IOU_STATUS_ACCOUNT_FREEZE("20400011"),//当前借钱账户冻结
    IOU_STATUS_BLACK_USER("20400057"),//黑名单用户
    IOU_STATUS_BANK_REVIEW_FAIL("20400068"),
    AUTH_PASS_THREE_ELEMENTS("ZBI0003"),//通过三要素
    NO_USABLE_COUPON("810006"),//没有可用优惠券
    /**
     * Built with the no-argument constructor, so its code is its own name, "SELDERIX_NOTIFY_FAIL".
     */
    SELDERIX_NOTIFY_FAIL,
    PASSWORD_ERROR("102"),

    /**
     * It has no argument, so its code is the text RESPONSE_DECRYPT_ERROR, which ResponseDecoder
     * reports when decryption yields nothing.
     */
    RESPONSE_DECRYPT_ERROR,//解密失败
    ENCRYPT_KEY_ERROR("1126"),//秘钥解密
    DO_PAYECO_PAY("1123"),//去往pay易联支付页面
    PASS_THREE_ELEMENTS("1121")
    ;


    private String mErrorCode;

    ErrorCode(String errCode) {
        mErrorCode = errCode;
    }

    ErrorCode() {
        mErrorCode = name();
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public boolean is(String errorCode){
        // The comparison ignores case, and a null argument yields false, since mErrorCode is never
        // null.
        return mErrorCode.equalsIgnoreCase(errorCode);
    }
}
