/*
 * Asks the server whether a bank card's number, holder name, id number and mobile match, and
 * returns the response's needAuth flag as a Boolean.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CheckBankcardMatchedTask extends ApiRequest<Boolean> {

    public CheckBankcardMatchedTask(Context context, NewOption bean, String businessType, String source, HttpCallback<Boolean> httpCallback) {
        super(context, "/my/checkBankcardInfoMatched.htm", null, httpCallback);

        // Each card field from the NewOption passes through decrypt before being set; businessType
        // and source go as given.
        putParam("cardNo", decrypt(bean.getCardNo()));
        putParam("cardName", decrypt(bean.getRealName()));
        putParam("cardIdNo", decrypt(bean.getCardIdNo()));
        putParam("cardMobile", decrypt(bean.getCardMobile()));
        putParam("businessType", businessType);
        putParam("source", source);
    }

    @Override
    public Type getResultType() {
        return Boolean.class;
    }

    @Override
    public ResponseParser<Boolean> getParser() {
        return new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(Context context, String rawText, Type type) throws Exception {
                // A body that is not JSON throws, and the request fails with a parse error.
                JSONObject root = new JSONObject(rawText);
                // optBoolean yields false when needAuth is missing, so an absent flag reads the
                // same as an explicit false instead of failing the request.
                return root.optBoolean("needAuth");
            }
        };
    }
}
