/*
 * Base for wallet API calls. The constructor builds the full URL from an ApiHost and an interface
 * name, copies the shared common headers plus a fresh uuid, and adds the session identifiers to
 * the parameters. execute then optionally encrypts the parameters, logs them with session values
 * masked, hands the request data to the library, starts a RequestTracker and sends. The overridden
 * callbacks log elapsed time and report the outcome through the tracker, while error text, session
 * interception, response decoding and JSON parsing come from the singletons returned by the get
 * methods.
 */
package com.solnorix.plugin.wallet.http.request;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.zalvonix.wallet.http.AbstractHttpRequest;
import com.zalvonix.wallet.http.HttpErrorCode;
import com.zalvonix.wallet.http.core.ErrorInterceptor;
import com.zalvonix.wallet.http.core.ErrorMessageProvider;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.core.ResponseParser;
import com.zalvonix.wallet.http.core.ResponseProcessor;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.http.ApiHost;
import com.solnorix.plugin.wallet.http.ResultCallback;
import com.solnorix.plugin.wallet.http.handler.ErrorMessageResolver;
import com.solnorix.plugin.wallet.http.handler.SessionErrorHandler;
import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.util.WalletLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 钱包接口请求
 */
public abstract class ApiRequest<T> extends AbstractHttpRequest<T> {

    /**
     * Created in execute. It stays null if execute never ran or the RequestTracker constructor
     * threw, and then the callbacks' reports fail inside their try blocks.
     */
    private RequestTracker tracker;
    private long startTime;
    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;

    public ApiRequest(Context context, String interfaceName, Map<String, Object> params, HttpCallback<T> callback) {
        this(context, ApiHost.WALLET, interfaceName, params, callback);
    }

    protected ApiRequest(Context context, ApiHost host, String interfaceName, Map<String, Object> params, HttpCallback<T> callback) {
        super(context, callback);
        // No separator is added, so the interface name must supply any leading slash. A name like
        // "pay" would be glued onto the host's last path segment.
        url = host.getUrl() + interfaceName;
        //添加公共参数
        headers = new HashMap<>(CommonParams.getInstance().getParams(context));
        // A new uuid is made for each request, and RequestTracker records it too, linking this
        // header to the monitoring report.
        headers.put("uuid", UUID.randomUUID().toString());
        if (null == params) {
            this.params = new HashMap<>();
        } else {
            // The caller's map is used as is, so the session keys below are written into it and it
            // must be mutable.
            this.params = params;
        }
        UserSession userSession = UserSession.getInstance(context);
        this.params.put("uid", userSession.getUid());
        SessionManager sessionManager = SessionManager.getInstance();
        this.params.put("sid", sessionManager.getSid());
        this.params.put("st", sessionManager.getSt());
        this.params.put("token", sessionManager.getToken());
        // These session values sit in params, so they are sent in plain requests. When encryption
        // is on, they also end up inside the encrypted "param" string.
        this.params.put("isE", 1);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Subclasses return true to send the parameters through buildEncryptedParams instead of as a
     * plain copy.
     */
    public boolean shouldEncrypt() {
        return false;
    }

    public void execute() {
        Map<String, Object> requestParam;
        if (shouldEncrypt()) {
            requestParam = buildEncryptedParams();
            try {
                WalletLog.logChunked("request", String.format("%s\n[Params]\n%s\n[EncryptedParams]\n%s\n[Headers]\n%s",
                        url, maskSecrets(params), maskSecrets(requestParam), headers));
            } catch (Exception e) {
            }

        } else {
            // The map is copied at send time, so putParam calls after execute do not alter what
            // was handed to the library.
            requestParam = new HashMap<>(params);
            try {
                WalletLog.logChunked("request", String.format("%s\n[Params]\n%s\n[Headers]\n%s",
                        url, maskSecrets(requestParam), headers));
            } catch (Exception e) {
            }
        }

        setRequestInfo(new RequestData(url, requestParam, headers));
        // Taken before sending so that elapsedMillis in the callbacks measures from this point.
        startTime = SystemClock.elapsedRealtime();
        try {
            tracker = new RequestTracker(url, requestParam, headers.get("uuid"));
            tracker.markStart();
        } catch (Exception e) {
        }
        // The screen that made the request (a ResultCallback) registers it for cancelling. Any
        // exception it throws is swallowed.
        try {
            ((ResultCallback) getContext()).registerRequest(this);
        } catch (Exception e) {
        }
        send();
    }

    // Session values are hidden before the parameters are logged
    private Map<String, Object> maskSecrets(Map<String, Object> source) {
        // A copy, so masking never touches the map that is actually sent.
        Map<String, Object> masked = new LinkedHashMap<>(source);
        for (String key : new String[]{"sid", "st", "token"}) {
            if (masked.containsKey(key)) {
                masked.put(key, "***");
            }
        }
        return masked;
    }

    // Files are sent as they are; all other non-empty values are encrypted together into "param"
    private Map<String, Object> buildEncryptedParams() {
        Map<String, Object> requestParam = new HashMap<>();
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are dropped, and so are values whose text is empty, so a key mapped to
            // "" never reaches the joined string.
            if (entry.getValue() == null) {
                continue;
            }
            if (entry.getValue() instanceof File) {
                requestParam.put(entry.getKey(), entry.getValue());
            } else {
                // Example: uid=7, note="" and a File under photo give the string "uid=7" plus a
                // plain "photo" entry. The order follows the map's iteration order.
                String value = String.valueOf(entry.getValue());
                if (StringUtils.isNotEmpty(value)) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(entry.getKey())
                            .append("=")
                            .append(value);
                }
            }

        }
        requestParam.put("param", CurrentPasswordRequest.encryptParams(builder.toString()));
        SessionManager sessionManager = SessionManager.getInstance();
        // The session values and isE are also added unencrypted next to "param".
        requestParam.put("sid", sessionManager.getSid());
        requestParam.put("st", sessionManager.getSt());
        requestParam.put("token", sessionManager.getToken());
        requestParam.put("isE", 1);
        return requestParam;
    }

    @Override
    public ErrorMessageProvider getErrorMessageProvider() {
        return ErrorMessageResolver.getInstance();
    }

    @Override
    public ErrorInterceptor getErrorInterceptor() {
        return SessionErrorHandler.getInstance();
    }

    @Override
    public ResponseProcessor getResponseProcessor() {
        return ResponseDecoder.getInstance();
    }

    @Override
    public void onFail(String errorCode, String errorMsg) {
        super.onFail(errorCode, errorMsg);
        try {
            WalletLog.logChunked("request", String.format("OnFail\n%s\n[UsedTime]%sms\n[ErrorCode]%s\n[ErrorMsg] %s"
                    , url, elapsedMillis(), errorCode, errorMsg));
            if (HttpErrorCode.RESPONSE_HTTP_STATUS_ERROR.name().equals(errorCode)) {
                // For HTTP status errors, errorMsg holds the status number. Text that is not a
                // number throws and is swallowed, so nothing is reported.
                tracker.reportStatus(Integer.parseInt(errorMsg));
            } else {
                tracker.reportFailure(errorCode, errorMsg);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onIntercepted(String errorCode, String errorMsg) {
        super.onIntercepted(errorCode, errorMsg);
        try {
            WalletLog.logChunked("request", String.format("OnIntercepted\n%s\n[UsedTime]%sms\n[ErrorCode]%s\n[ErrorMsg] %s"
                    , url, elapsedMillis(), errorCode, errorMsg));
            if (HttpErrorCode.RESPONSE_HTTP_STATUS_ERROR.name().equals(errorCode)) {
                tracker.reportStatus(Integer.parseInt(errorMsg));
            } else {
                tracker.reportFailure(errorCode, errorMsg);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResponse(String result) {
        try {
            WalletLog.logChunked("request", String.format("Response: %s", result));
        } catch (Exception e) {
        }
        super.onResponse(result);
    }

    @Override
    public void onSuccess(T data) {
        super.onSuccess(data);
        try {
            // Only the log needs data; the success report is made even when data is null.
            if (data != null) {
                WalletLog.logChunked("request", String.format("OnSuccess\n%s\n[UsedTime]%sms\n[Response]%s"
                        , url, elapsedMillis(), data.toString()));
            }
            tracker.reportSuccess();
        } catch (Exception e) {
        }
    }

    private int elapsedMillis() {
        // Milliseconds since execute set startTime. If execute never ran, startTime is 0 and the
        // result is the whole time since boot.
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public ResponseParser getResponseParser() {
        return JsonResponseParser.getInstance();
    }

    protected String decrypt(String data) {
        return CurrentPasswordRequest.decrypt(data);
    }

    public void putEncryptedMap(@NonNull Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject(data);
        // The map is serialized as a JSON object, encrypted and stored under data1.
        // putEncryptedBean uses data2 with the bean's toString text.
        putParam("data1", encrypt(jsonObject.toString()));
    }

    public void putEncryptedBean(@NonNull TradeRequest data) {
        putParam("data2", encrypt(data.toString()));
    }

    private String encrypt(String data) {
        return CurrentPasswordRequest.encrypt(data);
    }

}
