package com.solnorix.host.client.monitor;

import android.util.Log;

/**
 * Stand-in for the host's request monitor: it writes each record to the Android log and sends
 * nothing.
 */
public final class RequestMonitor {

    private RequestMonitor() {
    }

    public static void report(Record record) {
        Log.d("RequestMonitor", record.url + " status=" + record.statusCode + " code=" + record.errorCode
                + " message=" + record.message + " duration=" + record.duration + "ms uuid=" + record.uuid);
    }

    /**
     * One request's outcome.
     */
    public static class Record {
        private String url;
        public String uuid;
        public String params;
        public String errorCode;
        public String message;
        public int statusCode;
        public Throwable throwable;
        public long duration;

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
