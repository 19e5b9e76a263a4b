package com.zalvonix.wallet.http;

import com.zalvonix.wallet.http.core.HttpRequestInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the wallet HTTP library's client holder. It keeps one OkHttp client for the process
 * (a default one until {@link #init} is called) and posts each request as a form, or as multipart
 * when a value is a File.
 * <p>
 * When the system property {@value #SERVER_PROPERTY} holds a base URL (the wallet server
 * replacement, e.g. {@code http://127.0.0.1:40123}), requests for the hosts named in the project's
 * ApiHost go there: scheme, host and port are replaced and the path stays. Without it nothing is
 * rewritten.
 */
public final class HttpManager {

    public static final String SERVER_PROPERTY = "wallet.server";
    private static final String API_HOST_CLASS = "com.solnorix.plugin.wallet.http.ApiHost";

    private static HttpManager instance;
    private static Set<String> apiHosts;
    private OkHttpClient client;

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public synchronized void init(OkHttpClient.Builder builder) {
        client = builder.addInterceptor(new ServerRewrite()).build();
    }

    /**
     * Drops the client; the next getInstance starts afresh.
     */
    public static synchronized void release() {
        if (instance != null && instance.client != null) {
            instance.client.connectionPool().evictAll();
        }
        instance = null;
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            init(new OkHttpClient.Builder());
        }
        return client;
    }

    Call newCall(HttpRequestInfo info) {
        Headers.Builder headers = new Headers.Builder();
        if (info.getHeaders() != null) {
            for (Map.Entry<String, String> entry : info.getHeaders().entrySet()) {
                if (entry.getValue() != null) {
                    // Device names and the like may be non-ASCII, which add() refuses.
                    headers.addUnsafeNonAscii(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder()
                .url(info.getUrl())
                .headers(headers.build())
                .post(body(info.getParams()))
                .build();
        return client().newCall(request);
    }

    private static RequestBody body(Map<String, Object> params) {
        boolean multipart = false;
        if (params != null) {
            for (Object value : params.values()) {
                multipart |= value instanceof File;
            }
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                parts.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (value != null) {
                parts.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return parts.build();
    }

    /**
     * The hosts of every ApiHost constant, production and test.
     */
    private static synchronized Set<String> apiHosts() {
        if (apiHosts == null) {
            apiHosts = new HashSet<>();
            try {
                Class<?> type = Class.forName(API_HOST_CLASS);
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        Object host = field.get(null);
                        for (String getter : new String[]{"getProdUrl", "getTestUrl"}) {
                            HttpUrl url = HttpUrl.parse((String) type.getMethod(getter).invoke(host));
                            if (url != null) {
                                apiHosts.add(url.host());
                            }
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                // No ApiHost: nothing is rewritten.
            }
        }
        return apiHosts;
    }

    private static final class ServerRewrite implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            HttpUrl target = server == null ? null : HttpUrl.parse(server);
            if (target != null && apiHosts().contains(request.url().host())) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
