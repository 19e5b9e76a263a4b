/*
 * Shows a dialog with an optional icon, a message and one confirm button. The button closes the
 * dialog and then, if a listener is set, calls it through postDelayed. Setters only store values
 * and show() writes them to the views, so a null text appears empty and an icon resource of -1
 * hides the icon.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

public class TipsDialog extends AnimatedDialog {

    private ImageView icon;
    private TextView message;
    private Button confirmButton;

    /**
     * -1 is both the default and the hide marker; any other value is shown.
     */
    @DrawableRes
    private int iconRes = -1;
    private CharSequence messageText;
    private String confirmText;
    private OnSafeClickListener confirmListener;

    public TipsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initViews() {
        icon = (ImageView) findViewById(R.id.iv_icon);
        message = (TextView) findViewById(R.id.tv_message);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(final View view) {
                // The dialog closes even when no listener is set; a listener, if present, is
                // scheduled afterwards.
                dismiss();
                if (confirmListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // confirmListener is read again when the runnable runs, so clearing it
                            // after the click drops the call.
                            if (confirmListener != null)
                                confirmListener.onSafeClick(view);
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置消息
     *
     * @param s 文字
     */
    public void setMessage(CharSequence s) {
        messageText = s;
    }

    /**
     * 设置消息
     *
     * @param resId 资源ID
     */
    public void setMessageRes(@StringRes int resId) {
        messageText = getContext().getString(resId);
    }

    /**
     * 设置图标
     *
     * @param resId 资源ID，设置为 {@code -1} 时不显示
     */
    public void setIconRes(@DrawableRes int resId) {
        iconRes = resId;
    }

    /**
     * 设置确认按钮
     *
     * @param textId   文字资源ID
     * @param listener
     */
    public void setConfirmButton(@StringRes int textId, OnSafeClickListener listener) {
        // The text is resolved now; a null listener leaves the button as a plain close button.
        confirmText = getContext().getString(textId);
        confirmListener = listener;
    }

    @Override
    public void show() {
        // Every show rewrites the icon, message and button text from the stored fields, so setter
        // calls made while the dialog is visible take effect on the next show.
        super.show();

        if (iconRes != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }
        else {
            icon.setVisibility(View.GONE);
        }

        message.setText(messageText == null ? "" : messageText);
        confirmButton.setText(confirmText == null ? "" : confirmText);
    }
}
