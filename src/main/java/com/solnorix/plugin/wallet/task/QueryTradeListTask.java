/*
 * Fetches one page of trade records and parses the response's list array into BillItem entries,
 * returning an empty list when the conversion yields null.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.BillItem;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryTradeListTask extends ApiRequest<List<BillItem>> {

    public QueryTradeListTask(Context context, int currentPage, HttpCallback<List<BillItem>> httpCallback) {
        super(context, "/my/queryTradeList.htm", null, httpCallback);

        // Page size is fixed at 20 and only the page number varies, so paging code must step
        // currentPage rather than change the size.
        putParam("pageSize", 20);
        putParam("currentPage", currentPage);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<BillItem>>() {
        }.getType();
    }

    @Override
    public ResponseParser<List<BillItem>> getParser() {
        return new ResponseParser<List<BillItem>>() {
            @Override
            public List<BillItem> parse(Context context, String rawText, Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // getString throws when list is absent, failing the request; the array is read as
                // text and converted with the type passed to parse.
                String jsonRaw = root.getString("list");
                List<BillItem> billList = JsonUtils.fromJson(jsonRaw, type);
                if (billList == null) {
                    billList = new ArrayList<>();
                }
                return billList;
            }
        };
    }
}
