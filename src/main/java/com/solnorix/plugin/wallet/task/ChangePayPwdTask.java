/*
 * Sends the ticket and the new pay password to /change-pay-pwd/change-pwd.htm. The password passes
 * through decrypt first and the ticket goes as given. No result body is expected, so the result
 * type is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

/**
 * 修改支付密码
 */
public class ChangePayPwdTask extends ApiRequest<Void> {

    public ChangePayPwdTask(Context context, String ticket, String payPwd,
                            HttpCallback<Void> callback) {
        super(context, "/change-pay-pwd/change-pwd.htm", null, callback);
        putParam("ticket", ticket);
        putParam("payPwd", decrypt(payPwd));
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
