/*
 * Numeric keyboard for entering a fixed-length payment password, built from the pay_pwd_keyboard
 * layout with key previews turned off. Key presses edit an internal digit string up to the
 * trade_password_length resource. Each change goes to a PasswordInputCallback with a flag saying
 * whether the full length has been reached. Holding delete starts a self-rescheduling task on the
 * view's handler that keeps deleting until the key is released or the buffer is empty.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.solnorix.plugin.wallet.R;

public class PasswordKeyboard extends KeyboardView {
    /**
     * Entered digits. Only onKey, deleteLast and clearInput change it, and each of them notifies
     * the callback.
     */
    private String inputBuffer = "";
    private final int maxLength;
    private PasswordInputCallback callback;
    private boolean deleteLocked = false;
    private Animation showAnimation, hideAnimation;

    public PasswordKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeyboard(context);
        maxLength = context.getResources().getInteger(R.integer.trade_password_length);
    }

    public PasswordKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeyboard(context);
        maxLength = context.getResources().getInteger(R.integer.trade_password_length);
    }

    private void setupKeyboard(Context context) {
        Keyboard keyboard = new Keyboard(context, R.xml.pay_pwd_keyboard);
        setKeyboard(keyboard);
        setEnabled(true);
        setPreviewEnabled(false);

        // Slides the view up from one full own height below into place over 200 ms; hideAnimation
        // below does the reverse.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);

        showAnimation.setDuration(200);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);

        hideAnimation.setDuration(200);


        setOnKeyboardActionListener(new OnKeyboardActionListener() {

            @Override
            public void onPress(int key) {
                // Tells repeatDeleteTask whether the key is still held.
                keyPressed = true;
                switch (key) {
                    case Keyboard.KEYCODE_DELETE:
                        // Holding it starts repeated deletion after 1 s, and releasing any key
                        // cancels the repeat.
                        postDelayed(repeatDeleteTask, 1000);
                    default:
                        break;
                }

            }

            @Override
            public void onRelease(int key) {
                keyPressed = false;
                // Removing the callback covers both the pending 1 s start and any 100 ms
                // follow-up.
                removeCallbacks(repeatDeleteTask);
            }

            @Override
            public void onKey(int key, int[] keyCodes) {
                switch (key) {
                    case Keyboard.KEYCODE_DELETE:
                        if (!deleteLocked) {
                            deleteLast();
                        }
                        break;
                    // The blank key is ignored.
                    case Keyboard.KEYCODE_CANCEL:
                        break;

                    default:
                        if (inputBuffer.length() < maxLength) {
                            // The key code itself is appended as text, so each digit key's code
                            // must equal its digit; for example, code 7 adds '7'. Keys pressed
                            // after maxLength is reached are ignored and send no callback.
                            inputBuffer = inputBuffer + String.valueOf(key);
                            notifyInputChanged();
                        }
                        break;
                }

            }

            @Override
            public void onText(CharSequence text) {
                // do nothing
            }

            @Override
            public void swipeLeft() {
                // do nothing
            }

            @Override
            public void swipeRight() {
                // do nothing
            }

            @Override
            public void swipeDown() {
                // do nothing
            }

            @Override
            public void swipeUp() {
                // do nothing
            }
        });
    }

    private void deleteLast() {
        if (inputBuffer.length() > 0) {
            inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
            notifyInputChanged();
        }
    }

    private void notifyInputChanged() {
        if (callback != null) {
            // complete is true only when exactly maxLength digits have been entered.
            callback.onPasswordChanged(inputBuffer, inputBuffer.length() == maxLength);
        }
    }

    /**
     * Empties the buffer and still notifies, so the callback receives an empty password.
     */
    public void clearInput() {
        inputBuffer = "";
        notifyInputChanged();
    }

    public void setCallback(PasswordInputCallback callback) {
        this.callback = callback;
    }

    public interface PasswordInputCallback {
        void onPasswordChanged(String password, boolean complete);
    }


    private boolean keyPressed = false;

    // Repeats deletion every 100 ms while the delete key is held
    private Runnable repeatDeleteTask = new Runnable() {
        @Override
        public void run() {
            // While the key is held, this stops once the buffer is empty. Otherwise it runs again
            // every 100 ms until onRelease removes it.
            if (!keyPressed || inputBuffer.length() != 0) {
                deleteLast();
                postDelayed(repeatDeleteTask, 100);
            }
        }
    };
}
