/*
 * Shows a message over the whole screen and hides it on a timer. Two timers are posted on the view
 * itself: hideTask only hides, while closeTask hides and then calls the callback. closePending
 * records that a close is queued, so show() posts no plain hide that would end it early, since
 * hide() removes both tasks. appear() fades the layer in only when it was not visible before.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;

/**
 * Full-screen layer that shows a short message in a centred box. It never takes touches: it is not
 * clickable and stays GONE while hidden. show() hides the message again by itself; showAndClose()
 * also calls the callback once the message is gone.
 */
public class ToastView extends FrameLayout {

    /**
     * How long a message stays on screen.
     */
    private static final long SHOW_DURATION = 2000L;

    private final TextView messageView;
    private ToastCallback callback;
    /**
     * True from showAndClose until hide() runs, whether closeTask or a direct call runs it.
     */
    private boolean closePending;

    /**
     * The hide() it calls also removes any queued closeTask.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            hide();
            if (callback != null) {
                callback.onClose();
            }
        }
    };

    public ToastView(Context context) {
        super(context);

        messageView = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.text_white));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setBackgroundResource(R.drawable.shape_round_half_trans_black_case);
        // Four fifths of the screen width: 1080 px allows 864 px, and longer text wraps.
        messageView.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 4 / 5);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(messageView, params);

        setClickable(false);
        setVisibility(GONE);
    }

    public void setCallback(ToastCallback callback) {
        this.callback = callback;
    }

    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Shows the message and hides it after a while, without calling the callback.
     */
    public void show() {
        appear();
        // A pending close keeps its turn: it hides the view and closes as planned.
        if (!closePending) {
            // With a close pending, the message shown here lasts only until that close: show()
            // 1500 ms after showAndClose() stays up for about 500 ms.
            postDelayed(hideTask, SHOW_DURATION);
        }
    }

    /**
     * Shows the message, then hides it and calls {@link ToastCallback#onClose()}.
     */
    public void showAndClose() {
        appear();
        // Removing first leaves one close queued, so repeated calls restart the countdown and the
        // callback runs once.
        removeCallbacks(closeTask);
        closePending = true;
        postDelayed(closeTask, SHOW_DURATION);
    }

    /**
     * Hides at once and drops any pending hide or close, so the callback is not called.
     */
    public void hide() {
        removeCallbacks(hideTask);
        removeCallbacks(closeTask);
        closePending = false;
        // This stops a fade-in that is still running, so the layer goes at once.
        clearAnimation();
        setVisibility(GONE);
    }

    private void appear() {
        // A new message restarts the hide timer.
        removeCallbacks(hideTask);
        // When already visible, the fade does not restart; only the text changes.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }
    }

    public interface ToastCallback {
        void onClose();
    }
}
