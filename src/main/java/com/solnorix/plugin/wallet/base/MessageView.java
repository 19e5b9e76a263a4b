package com.solnorix.plugin.wallet.base;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.EditText;

/**
 * Display contract for tips and a loading indicator. bindInput attaches an EditText to the
 * view.
 */
public interface MessageView {
    void showTipRes(@StringRes int resId);

    void bindInput(EditText input);

    void showTip(@NonNull String message);

    void showLoadingRes(@StringRes int resId);

    void showLoading(String message);

    void showLoading();

    void hideLoading();
}
