/*
 * Fetches the list of banks, with no parameters, and parses the response's bank array into
 * AccountBank items.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.AccountBank;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryBanksTask extends ApiRequest<List<AccountBank>> {

    public QueryBanksTask(final Context context, final HttpCallback<List<AccountBank>> httpCallback) {
        super(context, "/my/queryBanks.htm", null, httpCallback);
    }

    @Override
    public Type getResultType() {
        // The generic List type comes from a TypeToken so the element type survives for JSON
        // conversion.
        return new TypeToken<List<AccountBank>>() {
        }.getType();
    }

    @Override
    public ResponseParser<List<AccountBank>> getParser() {
        return new ResponseParser<List<AccountBank>>() {
            @Override
            public List<AccountBank> parse(final Context context, final String rawText, final Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // Unlike the card list, bank is read with getString, so a response lacking it
                // throws and fails the request rather than giving an empty list.
                String jsonRaw = root.getString("bank");
                List<AccountBank> bankList = JsonUtils.fromJson(jsonRaw, type);
                // A null result from fromJson is turned into an empty list so callers never
                // receive null.
                if (bankList == null) {
                    bankList = new ArrayList<>();
                }
                return bankList;
            }
        };
    }
}
