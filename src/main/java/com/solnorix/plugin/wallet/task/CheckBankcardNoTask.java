/*
 * Looks up bank card details for a card number and returns them as a NewOption built from the
 * response's bankCardInfo object.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CheckBankcardNoTask extends ApiRequest<NewOption> {

    /**
     * Card number as the caller passed it, before decrypt; kept so the parser can put it back on
     * the result.
     */
    private String cardNumber;

    public CheckBankcardNoTask(Context context, String cardNumber, HttpCallback<NewOption> httpCallback) {
        super(context, "/my/checkBankcardNo.htm", null, httpCallback);

        putParam("cardNo", decrypt(cardNumber));
        this.cardNumber = cardNumber;
    }

    @Override
    public Type getResultType() {
        return NewOption.class;
    }

    @Override
    public ResponseParser<NewOption> getParser() {
        return new ResponseParser<NewOption>() {
            @Override
            public NewOption parse(Context context, String rawText, Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // getString throws if bankCardInfo is missing, failing the request; the nested
                // object is read as text and converted by JsonUtils.
                String jsonRaw = root.getString("bankCardInfo");
                NewOption card = JsonUtils.fromJson(jsonRaw, NewOption.class);
                // Overwrites whatever card number the server returned with the caller's original
                // value.
                card.setCardNo(cardNumber);
                return card;
            }
        };
    }
}
