/*
 * Builds the agreement-signing request to /my/applyAuth.htm in one of two forms, and the reply is
 * read as an AbcSignContractResult. One form takes full card details from a NewOption; the other
 * takes only the id of a card already on file.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.AbcSignContractResult;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

/**
 * 农行网签
 */
public class AbcSignContractTask extends ApiRequest<AbcSignContractResult> {

    public AbcSignContractTask(Context context, NewOption newOption,
                               HttpCallback<AbcSignContractResult> callback) {
        super(context, "/my/applyAuth.htm", null, callback);
        // Card number, real name, id number and mobile each pass through decrypt before being
        // sent. The bank code is sent exactly as stored.
        putParam("cardNo", decrypt(newOption.getCardNo()));
        putParam("realName", decrypt(newOption.getRealName()));
        putParam("cardIdNo", decrypt(newOption.getCardIdNo()));
        putParam("cardMobile", decrypt(newOption.getCardMobile()));
        putParam("bankCode", newOption.getBankCode());
    }

    /**
     * Sends only bankCardId, so none of the NewOption card fields appear in this form of the
     * request.
     */
    public AbcSignContractTask(Context context, String bankCardId,
                               HttpCallback<AbcSignContractResult> callback) {
        super(context, "/my/applyAuth.htm", null, callback);
        putParam("bankCardId", bankCardId);
    }

    @Override
    public Type getResultType() {
        return AbcSignContractResult.class;
    }
}
