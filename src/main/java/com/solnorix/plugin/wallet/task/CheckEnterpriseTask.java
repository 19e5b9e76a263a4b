/*
 * Sends the legal person's name, phone and id number with a business licence number for checking,
 * and returns the ticket string from the response.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CheckEnterpriseTask extends ApiRequest<String> {

    public CheckEnterpriseTask(Context context, String legalPerson, String licenseNo, String legalPersonPhone, String legalPersonIcNo, HttpCallback<String> httpCallback) {
        super(context, "/my/checkEnterprise.htm", null, httpCallback);
        // All four values are sent exactly as given; unlike the bank card tasks, none passes
        // through decrypt.
        putParam("legalPerson", legalPerson);
        putParam("licenseNo", licenseNo);
        putParam("legalPersonPhone", legalPersonPhone);
        putParam("legalPersonIcNo", legalPersonIcNo);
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
                // getString throws when ticket is absent, so such a response fails the request
                // instead of handing the callback null.
                return root.getString("ticket");
            }
        };
    }
}
