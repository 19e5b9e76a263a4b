/*
 * Fetches the bank branches for an area code and bank code, and parses the response's branchs
 * array into AccountBranch items.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.AccountBranch;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryBranchesTask extends ApiRequest<List<AccountBranch>> {

    public QueryBranchesTask(final Context context,
                             final int areaCode,
                             final String bankCode,
                             final HttpCallback<List<AccountBranch>> httpCallback) {
        super(context, "/my/queryBranchs.htm", null, httpCallback);

        // areaCode goes as an int and bankCode as a string, both as given with no decrypt step.
        putParam("areaCode", areaCode);
        putParam("bankCode", bankCode);
    }

    @Override
    public Type getResultType() {
        // TypeToken keeps the AccountBranch element type, which List.class alone would drop.
        return new TypeToken<List<AccountBranch>>() {
        }.getType();
    }

    @Override
    public ResponseParser<List<AccountBranch>> getParser() {
        return new ResponseParser<List<AccountBranch>>() {
            @Override
            public List<AccountBranch> parse(final Context context, final String rawText, final Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // The key is spelled branchs, matching the endpoint path; getString throws when it
                // is missing and the request fails.
                String jsonRaw = root.getString("branchs");
                List<AccountBranch> accountBranchList = JsonUtils.fromJson(jsonRaw, type);
                // A null from fromJson becomes an empty list, so success never hands the callback
                // null.
                if (accountBranchList == null) {
                    accountBranchList = new ArrayList<>();
                }
                return accountBranchList;
            }
        };
    }
}
