/*
 * Fetches the user's bank cards, with the filter parameters chosen by a ListType, and parses the
 * response's bankCardList array into a list, empty rather than null when the conversion gives
 * nothing.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.BankCard;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.type.BankCardType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryBankCardListTask extends ApiRequest<List<BankCard>> {

    /**
     * Selects the filter sent to the server; each constant maps to a fixed combination of own,
     * usage and cardType in the constructor.
     */
    public enum ListType {
        WITHDRAW,
        PAYECO,
        QPAY,
        ALL
    }

    public QueryBankCardListTask(final Context context, final ListType listType, final HttpCallback<List<BankCard>> httpCallback) {
        super(context, "/my/bank-card/list.htm", null, httpCallback);

        // WITHDRAW and QPAY send own=true with the DC card type and differ only in usage; PAYECO
        // sends own=false with usage payeco and no card type; ALL falls to default and sends only
        // own=false. A null listType throws NullPointerException at the switch.
        switch (listType) {
            case WITHDRAW:
                putParam("own", true);
                putParam("usage", "withdraw");
                putParam("cardType", BankCardType.DC.getTypeCode());
                break;
            case PAYECO:
                putParam("own", false);
                putParam("usage", "payeco");
                break;
            case QPAY:
                putParam("own", true);
                putParam("usage", "qpay");
                putParam("cardType", BankCardType.DC.getTypeCode());
                break;
            default:
                putParam("own", false);
        }
    }

    @Override
    public Type getResultType() {
        // A TypeToken keeps the List element type, which a plain class literal would lose.
        return new TypeToken<List<BankCard>>() {
        }.getType();
    }

    @Override
    public ResponseParser<List<BankCard>> getParser() {
        return new ResponseParser<List<BankCard>>() {
            @Override
            public List<BankCard> parse(Context context, String rawText, Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // optString does not throw on a missing key, so an absent list does not fail here;
                // a null from fromJson is replaced by an empty list.
                String jsonRaw = root.optString("bankCardList");
                List<BankCard> bankCardList = JsonUtils.fromJson(jsonRaw, type);
                if (bankCardList == null) {
                    bankCardList = new ArrayList<>();
                }
                return bankCardList;
            }
        };
    }
}
