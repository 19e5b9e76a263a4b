/*
 * Has the user enter a new payment password twice on a custom keyboard and sends it to the server
 * when both entries match. If the user session already records a password, the page returns
 * RESULT_OK at once without showing input. The first complete entry is stored and the keyboard is
 * cleared for the confirmation. A mismatch or a server error restarts both steps. On success the
 * session is marked as having a password and the page finishes with RESULT_OK.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.business.SetPasswordRequest;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.view.PasswordEditText;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;

public class SetPasswordActivity extends BaseActivity {

    private ImageButton dismissButton;
    private TextView titleText;
    private PasswordEditText passwordEdit;
    private PasswordKeyboard keyboard;

    /**
     * inputStep is 0 while the first entry is typed and 1 during confirmation. firstPassword holds
     * the first entry until resetInput clears it.
     */
    private int inputStep;
    private String firstPassword;

    @Override
    protected void onCreate(@NonNull Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_set_password);

        // Returns before any view is looked up or any listener is set, so nothing else runs on
        // this path.
        if (UserSession.getInstance(this).isHadPassword()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        dismissButton = (ImageButton) findViewById(R.id.btn_dismiss);
        titleText = (TextView) findViewById(R.id.tv_title);
        passwordEdit = (PasswordEditText) findViewById(R.id.view_password);
        keyboard = (PasswordKeyboard) findViewById(R.id.password_keyboard);

        dismissButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });

        keyboard.setCallback(new PasswordKeyboard.PasswordInputCallback() {
            @Override
            public void onPasswordChanged(String password, boolean complete) {
                // The shown length follows every keystroke; the steps below react only when the
                // keyboard reports a complete entry.
                passwordEdit.setInputLength(password.length());

                if (complete) {
                    if (inputStep == 0) {
                        firstPassword = password;

                        inputStep++;
                        keyboard.clearInput();
                        titleText.setText(R.string.input_new_password_again);
                    } else if (TextUtils.equals(firstPassword, password)) {
                        submitPassword(firstPassword);
                    } else {
                        resetInput();

                        showTipRes(R.string.input_password_not_same);
                    }
                }
            }
        });
    }

    // Resets the two-step password input
    private void resetInput() {
        titleText.setText(R.string.input_new_password);
        inputStep = 0;
        firstPassword = null;
        keyboard.clearInput();
    }

    /**
     * A server error shows its message and restarts both steps. A network failure only hides
     * loading, leaving inputStep and firstPassword unchanged. Success records the password in
     * UserSession before finishing, so the next visit takes the early exit in onCreate.
     */
    private void submitPassword(String password) {
        showLoading();
        new SetPasswordRequest(this, password, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideLoading();
                UserSession.getInstance(getHostActivity()).setHadPassword(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
                resetInput();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resubmits whatever firstPassword holds, for any result code, so it depends on the first
        // entry still being stored.
        if (requestCode == 9527) {
            submitPassword(firstPassword);
        }
    }
}
