/*
 * Fetches the banks that accept cards and keeps only those that support the card type given at
 * construction. The parser reads bankList from the reply using the result type's list type, then
 * filters each entry by its credit or debit support flag.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.SupportedBankItem;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.type.BankCardType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取支持的银行列表
 */
public class SupportedBankListTask extends ApiRequest<List<SupportedBankItem>> {

    /**
     * Chosen once in the constructor and read by the parser to pick which support flag to test.
     */
    private BankCardType cardType;

    public SupportedBankListTask(Context context, BankCardType cardType, HttpCallback<List<SupportedBankItem>> callback) {
        super(context, "/my/getSupportedBankList.htm", null, callback);
        this.cardType = cardType;
    }

    @Override
    public ResponseParser<List<SupportedBankItem>> getParser() {
        return new ResponseParser<List<SupportedBankItem>>() {
            @Override
            public List<SupportedBankItem> parse(Context context, String data, Type type) throws Exception {
                JSONObject jsonObject = new JSONObject(data);
                // The type passed in is expected to be the List<SupportedBankItem> type from
                // getResultType, so Gson can build the item list.
                List<SupportedBankItem> items = JsonUtils.fromJson(jsonObject.getString("bankList"), type);
                List<SupportedBankItem> bankItemList = new ArrayList<SupportedBankItem>();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        SupportedBankItem item = items.get(i);
                        // Only CC checks credit support; every other value, null included, falls
                        // to the debit check.
                        if (cardType == BankCardType.CC) {
                            if (item.isSupportCc()) {
                                bankItemList.add(item);
                            }
                        } else if (item.isSupportDc()) {
                            bankItemList.add(item);
                        }
                    }
                }
                // Always returns a list, empty when bankList parses to null or nothing matches.
                return bankItemList;
            }
        };
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<SupportedBankItem>>() {
        }.getType();
    }
}
