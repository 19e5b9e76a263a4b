package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 设置支付密码
 */
public class SetPayPwdTask extends ApiRequest<Void> {

    /**
     * The encryptTicket is sent in plain form. The old password travels in an encrypted map under
     * "paypwd", and the new one through the encrypted bean.
     */
    public SetPayPwdTask(Context context, String encryptTicket, TradeRequest newPwd,
                         String oldPwd,
                         HttpCallback<Void> callback) {
        super(context, "/user/setPayPwd.htm", null, callback);
        putParam("encryptTicket", encryptTicket);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("paypwd", oldPwd);
        putEncryptedMap(map);
        putEncryptedBean(newPwd);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
