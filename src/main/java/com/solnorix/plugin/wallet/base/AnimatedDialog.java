/*
 * Base for full-screen dialogs that animate their content view in on show and delay the real
 * dismiss until a hide animation ends. Subclasses supply the layout and may supply their own
 * animation resources. The layout's view with id fl_dialog_view dismisses the dialog when tapped
 * while it is cancelable. initViews runs right after the layout is set in onCreate.
 */
package com.solnorix.plugin.wallet.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalvonix.wallet.http.util.ThreadHelper;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

public abstract class AnimatedDialog extends Dialog {
    private View contentView;
    private Animation showAnimation;
    private Animation dismissAnimation;
    /**
     * Mirrors the last setCancelable flag and decides whether a tap on the content view dismisses
     * the dialog.
     */
    private boolean cancelable;

    public AnimatedDialog(Context context) {
        this(context, R.style.NormalDialogTheme);
    }

    public AnimatedDialog(Context context, int themeRes) {
        super(context, themeRes);

        // Runs the override below, so back, outside touches and content taps cannot dismiss the
        // dialog until a subclass enables them.
        setCancelable(false);

        // The resource getters run inside this constructor, so an override must not depend on
        // subclass fields, which are still unassigned at this point.
        showAnimation = AnimationUtils.loadAnimation(context, getShowAnimationRes());
        dismissAnimation = AnimationUtils.loadAnimation(context, getHideAnimationRes());
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window closes only here, after the hide animation, so dismiss returns before
                // the dialog is gone.
                dismissNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void dismissIfCancelable() {
        if (cancelable) {
            dismiss();
        }
    }

    protected int getShowAnimationRes() {
        return R.anim.fade_in;
    }

    protected int getHideAnimationRes() {
        return R.anim.fade_out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        setContentView(getLayoutRes());
        contentView = findViewById(R.id.fl_dialog_view);
        contentView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismissIfCancelable();
            }
        });

        initViews();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        setCanceledOnTouchOutside(flag);

        this.cancelable = flag;
    }

    public void show() {
        try {
            // The first super.show runs onCreate, which assigns contentView before the animation
            // starts on it.
            super.show();
            contentView.startAnimation(showAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Before the first show contentView is null; the exception is caught and the dialog is
            // dismissed without animation.
            contentView.startAnimation(dismissAnimation);
        } catch (Exception e) {
            e.printStackTrace();
            dismissNow();
        }
    }

    public void dismissNow() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    protected void postDelayed(Runnable task) {
        // ThreadHelper receives the task with a fixed 500 ms delay.
        ThreadHelper.postDelayed(task, 500L);
    }
}
