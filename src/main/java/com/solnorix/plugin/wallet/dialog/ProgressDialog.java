/*
 * Shows a non-cancelable, full-screen progress dialog with an optional message line. setMessage
 * stores the text, and updateMessage pushes it to the view. onCreate, show and setMessage all call
 * updateMessage, so a message set before the dialog is created still appears once it is.
 */
package com.solnorix.plugin.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;

public class ProgressDialog extends Dialog {

    private TextView messageView;

    private String message;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.NormalDialogTheme);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Removes the decor padding and stretches the window to match the parent in both
        // directions, so the layout fills the whole window.
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        setContentView(R.layout.dialog_progress);
        messageView = (TextView) findViewById(R.id.tv_message);
        updateMessage();
    }

    @Override
    public void show() {
        super.show();
        updateMessage();
    }

    /**
     * 设置显示消息
     *
     * @param s
     */
    public void setMessage(@NonNull String s) {
        message = s;
        updateMessage();
    }

    /**
     * 更新消息内容
     */
    private void updateMessage() {
        // messageView is null until onCreate; calls made earlier only store the text.
        if (messageView != null) {
            // A null or empty message hides the line with GONE, so it takes up no space.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            }
            else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
