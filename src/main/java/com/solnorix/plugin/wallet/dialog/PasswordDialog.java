/*
 * Collects a password on a custom keyboard in a bottom-sliding dialog and reports either the
 * entered password or a cancel to a PasswordCallback. show() clears the keyboard and arms
 * dismissPending. A finished entry disarms the flag before the password is delivered through
 * postDelayed. The dismiss listener therefore calls onCancel only for other closes, such as the
 * close button or a back-press cancel.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.view.PasswordEditText;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;

public class PasswordDialog extends AnimatedDialog {

    private ImageButton closeButton;
    private PasswordEditText passwordEdit;
    private PasswordKeyboard keyboard;

    private PasswordCallback callback;

    /**
     * True from show() until an entry finishes; the dismiss listener turns a still-true flag into
     * onCancel.
     */
    private boolean dismissPending;

    public PasswordDialog(Context context, PasswordCallback callback) {
        super(context);
        setCancelable(true);

        this.callback = callback;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissPending) {
                    PasswordDialog.this.callback.onCancel();
                }
            }
        });
    }

    @Override
    protected int getShowAnimationRes() {
        return R.anim.slide_in_from_bottom;
    }

    @Override
    protected int getHideAnimationRes() {
        return R.anim.slide_out_to_bottom;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_password;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findViewById(R.id.btn_cancel);
        passwordEdit = (PasswordEditText) findViewById(R.id.view_password);
        keyboard = (PasswordKeyboard) findViewById(R.id.password_keyboard);

        closeButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });

        keyboard.setCallback(new PasswordKeyboard.PasswordInputCallback() {
            @Override
            public void onPasswordChanged(final String password, boolean inputFinished) {
                // The masked field receives only the length; the password itself is not kept in
                // this dialog.
                passwordEdit.setInputLength(password.length());
                if (inputFinished) {
                    dismiss();
                    // Cleared right after dismiss(); onCancel is suppressed as long as the dismiss
                    // listener runs after this line.
                    dismissPending = false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PasswordDialog.this.callback.onPasswordEntered(password);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // keyboard stays null until initViews has run; on a repeat show the previous input is
        // cleared.
        if (keyboard != null) {
            keyboard.clearInput();
        }
        // Re-armed on every show, so each entry session reports a cancel unless it completes.
        dismissPending = true;
    }

    /**
     * 密码输入结果回调
     */
    public interface PasswordCallback {
        void onCancel();

        void onPasswordEntered(String password);
    }
}
