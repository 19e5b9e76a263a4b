/*
 * Compound input for a verification code, made of an edit field, a clear button and a get-code
 * button inflated from one layout, with the frame background held on the inner main layout. Focus,
 * error and text changes choose among the normal, focused and error backgrounds. Error wins until
 * the text changes or setError(false) is called. The caller drives the get-code button:
 * gettingIdentfyCode while a request is out, then startCountDown on success or getIdentifyCodeFail
 * on failure. The countdown runs on a Timer thread that posts each tick to the UI thread, and it
 * is cancelled when the view is detached.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class IdentifyCodeEditView extends LinearLayout {

    private LinearLayout mainLayout;
    private EditText editText;
    private ImageButton clearButton;
    private Button getCodeButton;

    /**
     * Set by setError(true). While it is true, focus changes leave the error background in place,
     * and the next text change clears it.
     */
    private boolean hasError = false;
    /**
     * Mirrors the edit field's focus so that leaving the error state can restore the matching
     * background.
     */
    private boolean hasFocus = false;

    private int countDownSeconds;
    /**
     * Decremented on the Timer thread and read by the runnable posted to the UI thread, hence
     * volatile.
     */
    private volatile int remainingSeconds;
    /**
     * Null whenever no countdown is running; cancelCountDown resets it.
     */
    private Timer countDownTimer;

    public IdentifyCodeEditView(Context context) {
        super(context);
        initView(context, null);
    }

    public IdentifyCodeEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IdentifyCodeEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_identify_code_edit, this);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        editText = (EditText) findViewById(R.id.et_edit_identify_code);
        clearButton = (ImageButton) findViewById(R.id.btn_edit_clear);
        getCodeButton = (Button) findViewById(R.id.btn_get_identify_code);

        // Default countdown length. A positive value in the countDown attribute replaces it.
        countDownSeconds = this.getResources().getInteger(R.integer.identify_code_count_down);

        // Emptying the field fires the text watcher below, which hides the clear button again.
        clearButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (hasError) {
                    hasError = false;
                    setBackgroundResource(hasFocus ? R.drawable.bg_edit_focused : R.drawable.bg_edit_normal);
                }

                // GONE means the button was turned off by the codeClearBtnEnable attribute, so it
                // is left alone. Otherwise it shows only while there is text, and INVISIBLE keeps
                // its space in the row.
                if (clearButton.getVisibility() == GONE) {
                    return;
                }

                if (s.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                hasFocus = focused;

                if (hasError) {
                    return;
                }

                if (hasFocus) {
                    setBackgroundResource(R.drawable.bg_edit_focused);
                } else {
                    setBackgroundResource(R.drawable.bg_edit_normal);
                }
            }
        });

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IdentifyCodeEditView);

            final String hint = a.getString(R.styleable.IdentifyCodeEditView_codeEditHint);
            editText.setHint(hint);

            // A positive codeLength replaces the field's input filters with a single length
            // filter; absent or non-positive values keep the existing filters.
            final int maxLength = a.getInteger(R.styleable.IdentifyCodeEditView_codeLength, -1);
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            final boolean showClearBtn = a.getBoolean(R.styleable.IdentifyCodeEditView_codeClearBtnEnable, true);
            if (!showClearBtn) {
                clearButton.setVisibility(GONE);
            }

            final int countDown = a.getInteger(R.styleable.IdentifyCodeEditView_countDown, -1);
            if (countDown > 0) {
                countDownSeconds = countDown;
            }

            // The attribute array goes back to the system here, so every read must come before
            // this call.
            a.recycle();
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setGetIdentifyCodeButtonClickListener(OnClickListener listener) {
        getCodeButton.setOnClickListener(listener);
    }

    public EditText getEditText() {
        return editText;
    }


    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    /**
     * true moves focus to the field and shows the error frame; false restores the focused or
     * normal frame from the tracked focus.
     */
    public void setError(boolean hasError) {
        this.hasError = hasError;
        if (this.hasError) {
            editText.requestFocus();
            setBackgroundResource(R.drawable.bg_edit_error);
        } else {
            if (hasFocus) {
                setBackgroundResource(R.drawable.bg_edit_focused);
            } else {
                setBackgroundResource(R.drawable.bg_edit_normal);
            }
        }
    }

    /**
     * Works with or without a running timer, so callers can invoke it unconditionally before
     * starting or ending a countdown.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Also reached when the countdown hits zero, so both a failed request and an expired countdown
     * end with the button enabled and showing the re-get text.
     */
    public void getIdentifyCodeFail() {
        cancelCountDown();
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.re_get);
    }

    /**
     * Clears the old code and disables the button until startCountDown or getIdentifyCodeFail
     * changes it.
     */
    public void gettingIdentfyCode() {
        editText.setText("");
        getCodeButton.setEnabled(false);
        getCodeButton.setText(R.string.getting_identify_code);
    }

    /**
     * The previous timer is cancelled first so only one Timer decrements remainingSeconds at a
     * time.
     */
    public void startCountDown() {
        cancelCountDown();

        remainingSeconds = countDownSeconds;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(getContext().getString(R.string.f_re_get, remainingSeconds));

        countDownTimer = new Timer();
        // With a 0 ms delay the first tick fires at once. A 60-second countdown therefore shows
        // 60, then 59 almost immediately, and reaches 0 about 59 seconds later, when
        // getIdentifyCodeFail stops the timer.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;

                // Timer tasks run off the UI thread, so the button update is posted to the view's
                // thread.
                IdentifyCodeEditView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (remainingSeconds <= 0) {
                                getIdentifyCodeFail();
                            } else {
                                getCodeButton.setText(getContext().getString(R.string.f_re_get, remainingSeconds));
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Sends every background change, including the internal ones above, to the inner main layout
     * instead of this outer view.
     */
    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        mainLayout.setBackgroundResource(resid);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the Timer thread so it no longer posts updates to a detached view.
        cancelCountDown();
        super.onDetachedFromWindow();
    }
}
