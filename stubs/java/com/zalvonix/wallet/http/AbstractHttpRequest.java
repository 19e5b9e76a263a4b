package com.zalvonix.wallet.http;

import android.content.Context;

import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.core.ErrorInterceptor;
import com.zalvonix.wallet.http.core.ErrorMessageProvider;
import com.zalvonix.wallet.http.core.HttpRequest;
import com.zalvonix.wallet.http.core.HttpRequestInfo;
import com.zalvonix.wallet.http.core.ResponseProcessor;
import com.zalvonix.wallet.http.core.ResponseResult;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.zalvonix.wallet.http.util.ThreadHelper;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for the wallet HTTP library's request base. {@link #send()} posts the request set by
 * {@link #setRequestInfo} through {@link HttpManager}. On OkHttp's thread the response goes through
 * the ResponseProcessor, the envelope ResponseParser and the data parser; on the main thread the
 * ErrorInterceptor runs and the hooks onSuccess / onFail / onIntercepted call the HttpCallback.
 * Nothing is delivered after {@link #cancel()}.
 */
public abstract class AbstractHttpRequest<T> implements HttpRequest {

    private final Context context;
    private final HttpCallback<T> callback;
    private HttpRequestInfo requestInfo;
    private volatile boolean canceled;
    private Call call;

    public AbstractHttpRequest(Context context, HttpCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    protected void setRequestInfo(HttpRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Context getContext() {
        return context;
    }

    public abstract Type getResultType();

    /**
     * The data parser; null parses the data with Gson into getResultType().
     */
    public ResponseParser<T> getParser() {
        return null;
    }

    /**
     * The envelope parser; null takes the whole body as data.
     */
    public com.zalvonix.wallet.http.core.ResponseParser getResponseParser() {
        return null;
    }

    public ResponseProcessor getResponseProcessor() {
        return null;
    }

    public ErrorInterceptor getErrorInterceptor() {
        return null;
    }

    public ErrorMessageProvider getErrorMessageProvider() {
        return null;
    }

    protected void send() {
        try {
            call = HttpManager.getInstance().newCall(requestInfo);
        } catch (Exception e) {
            fail(HttpErrorCode.ERROR.name(), e.getMessage());
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    fail(HttpErrorCode.IO_ERROR.name(), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (!response.isSuccessful()) {
                        // The raw status; the message provider turns it into text.
                        fail(HttpErrorCode.RESPONSE_HTTP_STATUS_ERROR.name(), String.valueOf(response.code()));
                        return;
                    }
                    ResponseResult processed;
                    try {
                        ResponseProcessor processor = getResponseProcessor();
                        processed = processor != null ? processor.process(response) : new HttpResult(response.body().string());
                    } catch (Exception e) {
                        fail(HttpErrorCode.RESPONSE_PROCESS_ERROR.name(), e.getMessage());
                        return;
                    }
                    if (processed.isSuccess()) {
                        AbstractHttpRequest.this.onResponse(processed.getData());
                    } else {
                        error(processed.getErrorCode(), processed.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Called on OkHttp's thread with the processed body: the envelope is split, the data parsed,
     * and the outcome handed to the main thread.
     */
    protected void onResponse(String result) {
        ResponseResult envelope;
        try {
            com.zalvonix.wallet.http.core.ResponseParser parser = getResponseParser();
            envelope = parser != null ? parser.parse(result) : new HttpResult(result);
        } catch (Exception e) {
            fail(HttpErrorCode.RESPONSE_ERROR.name(), e.getMessage());
            return;
        }
        if (!envelope.isSuccess()) {
            error(envelope.getErrorCode(), envelope.getErrorMsg());
            return;
        }
        final T data;
        try {
            data = parseData(envelope.getData());
        } catch (Exception e) {
            fail(HttpErrorCode.RESPONSE_PARSE_ERROR.name(), e.getMessage());
            return;
        }
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    onSuccess(data);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parseData(String data) throws Exception {
        ResponseParser<T> parser = getParser();
        Type type = getResultType();
        if (parser != null) {
            return parser.parse(context, data, type);
        }
        if (type == Void.class || type == void.class) {
            return null;
        }
        if (type == String.class) {
            return (T) data;
        }
        return JsonUtils.fromJson(data, type);
    }

    /**
     * An error answered by the server or the pipeline: intercepted, or reported through onFail.
     */
    private void error(final String errorCode, final String errorMsg) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                ErrorInterceptor interceptor = getErrorInterceptor();
                if (interceptor != null && interceptor.shouldIntercept(context, errorCode)) {
                    interceptor.intercept(context, errorCode);
                    onIntercepted(errorCode, errorMsg);
                } else {
                    onFail(errorCode, errorMsg);
                }
            }
        });
    }

    private void fail(final String errorCode, final String errorMsg) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Main thread. A transport failure (IO_ERROR) goes to onFailure, any other error to onError,
     * each with the ErrorMessageProvider's text.
     */
    public void onFail(String errorCode, String errorMsg) {
        if (callback == null) {
            return;
        }
        ErrorMessageProvider provider = getErrorMessageProvider();
        String text = provider != null ? provider.getErrorMessage(context, errorCode, errorMsg) : errorMsg;
        if (HttpErrorCode.IO_ERROR.name().equals(errorCode)) {
            callback.onFailure(text);
        } else {
            callback.onError(errorCode, text);
        }
    }

    /**
     * Main thread, after the ErrorInterceptor handled the code.
     */
    public void onIntercepted(String errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorMsg);
        }
    }

    /**
     * Main thread.
     */
    public void onSuccess(T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
