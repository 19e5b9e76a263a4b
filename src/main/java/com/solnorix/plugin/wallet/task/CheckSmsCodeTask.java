/*
 * Submits an SMS code with a ticket to the pay-password change path and returns the ticket string
 * read from the response.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CheckSmsCodeTask extends ApiRequest<String> {

    /**
     * Context, ticket and code are marked non-null; only the callback may be null.
     */
    public CheckSmsCodeTask(@NonNull Context context,
                            @NonNull String ticket,
                            @NonNull String smsCode,
                            @Nullable HttpCallback<String> httpCallback) {
        super(context, "/change-pay-pwd/check-sms-code.htm", null, httpCallback);

        putParam("ticket", ticket);
        putParam("code", smsCode);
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
                JSONObject data = new JSONObject(rawText);
                // A response without ticket throws in getString and fails the request, so success
                // delivers a non-null ticket.
                return data.getString("ticket");
            }
        };
    }
}
