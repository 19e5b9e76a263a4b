/*
 * Fills one monitoring record per request with the URL, the uuid and the flattened parameters, and
 * times it from markStart. When a report method is called, the record is sent to RequestMonitor on
 * a background thread through ThreadHelper. Each outcome goes through report, which overwrites the
 * status fields and the duration on the same record.
 */
package com.solnorix.plugin.wallet.http.request;

import android.os.SystemClock;

import com.zalvonix.wallet.http.util.ThreadHelper;
import com.solnorix.host.client.monitor.RequestMonitor;

import java.net.HttpURLConnection;
import java.util.Map;

class RequestTracker {

    private final RequestMonitor.Record record = new RequestMonitor.Record();
    private long startTime;

    public RequestTracker(String url, Map<String, Object> params, String uuid) {
        record.setUrl(url);
        record.uuid = uuid;
        record.params = encodeParams(params);
    }

    private String encodeParams(Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
            sb.append(stringObjectEntry.getKey()).append("=").append(stringObjectEntry.getValue()).append("&");
        }
        String encodeParams = sb.toString();
        // Drops the trailing "&": {a=1, b=2} builds "a=1&b=2&" and returns "a=1&b=2". An empty or
        // null map has already returned "".
        return encodeParams.substring(0, encodeParams.length() - 1);
    }

    public void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void reportSuccess() {
        report(HttpURLConnection.HTTP_OK, "0", "success", null);
    }

    public void reportStatus(int code) {
        report(code, "0", "success", null);
    }

    public void reportFailure(String errorCode, String msg) {
        // Recorded with status 200 and the given code and message, so these reports are told apart
        // from successes only by errorCode.
        report(HttpURLConnection.HTTP_OK, errorCode, msg, null);
    }

    private void report(int code, String errorCode, String message, Throwable e) {
        record.statusCode = code;
        record.errorCode = errorCode;
        record.message = message;
        record.throwable = e;
        // If markStart never ran, startTime is 0 and the duration is the time since boot.
        record.duration = SystemClock.elapsedRealtime() - startTime;

        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                RequestMonitor.report(record);
            }
        });
    }
}
