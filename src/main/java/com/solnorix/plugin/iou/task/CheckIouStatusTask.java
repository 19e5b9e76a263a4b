/*
 * Asks the loan service whether the credit line is open and turns the reply into an
 * IouStatusEntity. It replaces the inherited parser with one that reads the raw JSON itself, maps
 * the numeric status to an IouStatus, and builds a display reason from that status's description
 * and any reason the server sent.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.iou.entity.IouStatusEntity;
import com.solnorix.plugin.iou.type.IouStatus;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CheckIouStatusTask extends IouBaseTask<IouStatusEntity> {
    public CheckIouStatusTask(Context context, HttpCallback<IouStatusEntity> callback) {
        super(context, "/app/loaner/check-isopen-white-bar", null, callback);
    }

    @Override
    public ResponseParser<IouStatusEntity> getParser() {
        return new ResponseParser<IouStatusEntity>() {
            @Override
            public IouStatusEntity parse(Context context, String response, Type type) throws Exception {
                JSONObject object = new JSONObject(response);
                // A missing or non-numeric status key falls back to -1 before the lookup, so
                // IouStatus.getStatus decides what -1 maps to. The result must not be null,
                // because getDesc is called on it below.
                IouStatus status = IouStatus.getStatus(object.optInt("status", -1));
                IouStatusEntity entity = new IouStatusEntity();
                // optString gives an empty string when the key is absent, which selects the plain
                // description. A description D with a reason R yields "D:R".
                String reason = object.optString("reason");
                if (StringUtils.isNotEmpty(reason)) {
                    entity.setReason(String.format("%s:%s", status.getDesc(context), reason));
                } else {
                    entity.setReason(status.getDesc(context));
                }
                entity.setIouStatus(status);
                return entity;
            }
        };
    }

    @Override
    public Type getResultType() {
        return IouStatus.class;
    }
}
