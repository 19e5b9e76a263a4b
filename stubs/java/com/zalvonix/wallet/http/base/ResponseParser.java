package com.zalvonix.wallet.http.base;

import android.content.Context;

import java.lang.reflect.Type;

/**
 * Stand-in for the wallet HTTP library: a request's own data parser, run off the main thread on the
 * envelope's data text.
 */
public interface ResponseParser<T> {

    T parse(Context context, String data, Type type) throws Exception;
}
