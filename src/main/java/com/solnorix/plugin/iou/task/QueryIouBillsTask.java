/*
 * Pages through the user's bills, filtered by BillType, and returns a list of IouBillsItem. Its
 * own parser takes the "list" value out of the response and converts it with JsonUtils, using the
 * generic type that getResultType supplies.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.iou.entity.IouBillsItem;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class QueryIouBillsTask extends IouBaseTask<List<IouBillsItem>> {
    /**
     * The constant's name is sent as billType, so renaming ALL, WAIT or FINISH changes the value
     * in the request.
     */
    public enum BillType {
        ALL, WAIT, FINISH
    }

    public QueryIouBillsTask(@NonNull Context context, int pageNum, @NonNull BillType billType,
            HttpCallback<List<IouBillsItem>> callback) {
        super(context, "/app/repay/query-charge-loan-bill", null, callback);
        // Page size is fixed at 20; callers move through pages by raising pageNum.
        putParam("pageSize", 20);
        putParam("billType", billType.name());
        putParam("pageNum", pageNum);
    }

    @Override
    public ResponseParser<List<IouBillsItem>> getParser() {
        return new ResponseParser<List<IouBillsItem>>() {
            @Override
            public List<IouBillsItem> parse(Context context, String response, Type type) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                return JsonUtils.fromJson(jsonObject.optString("list"), type);
            }
        };
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the List<IouBillsItem> element type available at
        // run time, which List.class alone would lose.
        return new TypeToken<List<IouBillsItem>>() {
        }.getType();
    }
}
