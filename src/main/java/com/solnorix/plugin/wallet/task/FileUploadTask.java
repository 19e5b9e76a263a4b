/*
 * Uploads one file and returns the downloadUrl string from the response.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class FileUploadTask extends ApiRequest<String> {

    public FileUploadTask(Context context, File file, HttpCallback<String> httpCallback) {
        super(context, "/fileUpload.htm", null, httpCallback);

        // The File object itself is passed to putParam, unlike the other tasks, which send strings
        // and numbers.
        putParam("file", file);
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public ResponseParser<String> getParser() {
        return new ResponseParser<String>() {
            @Override
            public String parse(Context context, String rawText, Type type) throws Exception {
                JSONObject root = new JSONObject(rawText);
                // getString throws if downloadUrl is missing, so a response without a URL fails
                // the upload callback rather than returning null.
                return root.getString("downloadUrl");
            }
        };
    }
}
