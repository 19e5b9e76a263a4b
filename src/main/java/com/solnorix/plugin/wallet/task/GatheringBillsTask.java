/*
 * Requests one page of receipt bills, 20 per page, from /my/receiptBills.htm. A hand-written
 * parser reads the summary object and the list array from the reply and packs them into one
 * GatheringBills holding the page's items and the total amount.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.Amount;
import com.solnorix.plugin.wallet.entity.GatheringBills;
import com.solnorix.plugin.wallet.entity.GatheringBillsItem;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收款列表
 */
public class GatheringBillsTask extends ApiRequest<GatheringBills> {

    public GatheringBillsTask(Context context, int currentPage, HttpCallback<GatheringBills> callback) {
        super(context, "/my/receiptBills.htm", null, callback);
        this.putParam("pageSize", 20);
        this.putParam("currentPage", currentPage);
    }

    @Override
    public ResponseParser<GatheringBills> getParser() {
        return new ResponseParser<GatheringBills>() {
            @Override
            public GatheringBills parse(Context context, String data, Type type) throws Exception {
                // getString throws when summary or list is missing, so a reply lacking either
                // field fails the parse instead of yielding an empty page.
                JSONObject jo = new JSONObject(data);
                Amount amount = JsonUtils.fromJson(jo.getString("summary"), Amount.class);
                List<GatheringBillsItem> list = JsonUtils.fromJson(jo.getString("list"),
                        new TypeToken<List<GatheringBillsItem>>() {
                        }.getType());
                // A null list from JsonUtils becomes an empty list, so callers can iterate the
                // items without checking for null.
                if (list == null) {
                    list = new ArrayList<GatheringBillsItem>();
                }
                GatheringBills gatheringBills = new GatheringBills();
                gatheringBills.setItems(list);
                // Only the summary's total is kept; any other fields of Amount are dropped from
                // the result.
                gatheringBills.setTotalAmount(amount.getTotal());
                return gatheringBills;
            }
        };
    }

    @Override
    public Type getResultType() {
        return GatheringBills.class;
    }
}
