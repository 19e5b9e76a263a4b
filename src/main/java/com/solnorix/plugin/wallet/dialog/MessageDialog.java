/*
 * Shows a dialog with an optional icon, a message and two buttons. Each button closes the dialog
 * and then, if a listener was given, calls it through postDelayed. Setters only store values;
 * show() writes them to the views, so changes made while the dialog is visible appear only on the
 * next show(). A null message or button text is written as empty text, and an icon resource of -1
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

public class MessageDialog extends AnimatedDialog {

    private ImageView icon;
    private TextView message;
    private Button leftButton;
    private Button rightButton;

    /**
     * -1 is both the default and the hide marker, so the icon stays hidden unless setIconRes is
     * called with another value.
     */
    @DrawableRes
    private int iconRes = -1;
    private CharSequence messageText;
    private String leftText;
    private String rightText;
    /**
     * Either listener may be null; that button then only dismisses the dialog.
     */
    private OnSafeClickListener leftListener;
    private OnSafeClickListener rightListener;

    public MessageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_normal;
    }

    @Override
    protected void initViews() {
        icon = (ImageView) findViewById(R.id.iv_icon);
        message = (TextView) findViewById(R.id.tv_message);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        leftButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(final View view) {
                dismiss();
                if (leftListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read again when the runnable runs, so a listener
                            // replaced or cleared after the click is the one honored.
                            if (leftListener != null)
                                leftListener.onSafeClick(view);
                        }
                    });
                }
            }
        });

        rightButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(final View view) {
                dismiss();
                if (rightListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rightListener != null)
                                rightListener.onSafeClick(view);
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
        // The string is resolved now; show() uses the stored text, not the resource id.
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
     * 设置左边按钮
     *
     * @param textId   文字资源ID
     * @param listener
     */
    public void setLeftButton(@StringRes int textId, OnSafeClickListener listener) {
        // Text and listener are replaced together; a null listener turns the button into a plain
        // close button.
        leftText = getContext().getString(textId);
        leftListener = listener;
    }

    /**
     * 设置右边按钮
     *
     * @param textId   文字资源ID
     * @param listener
     */
    public void setRightButton(@StringRes int textId, OnSafeClickListener listener) {
        rightText = getContext().getString(textId);
        rightListener = listener;
    }

    @Override
    public void show() {
        // Every show rewrites the icon and all three texts from the stored fields, after
        // super.show().
        super.show();

        // Any value other than -1, including 0, is passed to setImageResource.
        if (iconRes != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }
        else {
            icon.setVisibility(View.GONE);
        }

        message.setText(messageText == null ? "" : messageText);
        leftButton.setText(leftText == null ? "" : leftText);
        rightButton.setText(rightText == null ? "" : rightText);
    }
}
