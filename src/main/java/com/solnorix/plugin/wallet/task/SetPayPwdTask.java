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
     * The encryptTicket is sent in plain form. The password travels in an encrypted map under
     * "paypwd", and the trade request through the encrypted bean.
     */
    public SetPayPwdTask(Context context, String encryptTicket, TradeRequest tradeRequest,
                         String password,
                         HttpCallback<Void> callback) {
        super(context, "/user/setPayPwd.htm", null, callback);
        putParam("encryptTicket", encryptTicket);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("paypwd", password);
        putEncryptedMap(map);
        putEncryptedBean(tradeRequest);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
