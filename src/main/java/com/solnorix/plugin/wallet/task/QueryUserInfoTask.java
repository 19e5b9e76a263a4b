/*
 * Sends a trade type code and a TradeRequest and returns the encryptTicket string from the
 * response.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;
import com.solnorix.plugin.wallet.type.WalletTradeType;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class QueryUserInfoTask extends ApiRequest<String> {

    public QueryUserInfoTask(Context context, WalletTradeType tradeType, TradeRequest tradeRequest, HttpCallback<String> httpCallback) {
        super(context, "/user/queryuserInfo.htm", null, httpCallback);

        putParam("tradeType", tradeType.getCode());
        // The TradeRequest object itself is passed to putParam as requestTicket, not through
        // putEncryptedBean as in the withdraw tasks.
        putParam("requestTicket", tradeRequest);
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public ResponseParser<String> getParser() {
        return new ResponseParser<String>() {
            @Override
            public String parse(Context context, String rawText, Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // The returned value has the same name as the encryptTicket parameter the withdraw
                // tasks take; getString throws when it is missing.
                return root.getString("encryptTicket");
            }
        };
    }
}
