/*
 * Builds the amount as a string in a StringBuilder that only the keys and clear() change. onClick
 * sorts each key by its view id, and appendDigit keeps the digit limits. Every key except confirm
 * ends in notifyAmountChanged, which gives the callback both the parsed value and the text to
 * show. Confirm only hands the parsed value to onAmountSubmit. With no callback set, changes and
 * submits go nowhere.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.plugin.wallet.R;

/**
 * Keypad for an amount of money. It builds the amount itself (no leading zeros, one dot, at most
 * two decimals) and reports each change; the confirm key submits the amount.
 */
public class AmountKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Digits before the dot, so the amount stays below a hundred million.
     */
    private static final int MAX_INTEGER_DIGITS = 8;
    /**
     * Checked in appendDigit against the characters after the dot.
     */
    private static final int MAX_DECIMAL_DIGITS = 2;

    /**
     * The index in this array is the digit value; onClick relies on this order.
     */
    private static final int[] DIGIT_KEYS = {
            R.id.btn_keyboard_0, R.id.btn_keyboard_1, R.id.btn_keyboard_2, R.id.btn_keyboard_3,
            R.id.btn_keyboard_4, R.id.btn_keyboard_5, R.id.btn_keyboard_6, R.id.btn_keyboard_7,
            R.id.btn_keyboard_8, R.id.btn_keyboard_9
    };

    /**
     * Holds only digits and at most one dot, never starting with the dot, so getInputAmount can
     * always parse it.
     */
    private final StringBuilder input = new StringBuilder();
    private AmountInputCallback callback;

    public AmountKeyboard(Context context) {
        super(context);
        init(context);
    }

    public AmountKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_amount_keyboard, this);

        for (int id : DIGIT_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_keyboard_dot).setOnClickListener(this);
        findViewById(R.id.btn_keyboard_back_space).setOnClickListener(this);
        findViewById(R.id.btn_keyboard_clear).setOnClickListener(this);
        findViewById(R.id.btn_keyboard_confirm).setOnClickListener(this);
    }

    public void setCallback(AmountInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm returns early, so submitting leaves the input as it is and sends no change.
        if (id == R.id.btn_keyboard_confirm) {
            if (callback != null) {
                callback.onAmountSubmit(getInputAmount());
            }
            return;
        }

        if (id == R.id.btn_keyboard_clear) {
            input.setLength(0);
        } else if (id == R.id.btn_keyboard_back_space) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (id == R.id.btn_keyboard_dot) {
            if (input.indexOf(".") < 0) {
                // A leading dot reads as "0."
                if (input.length() == 0) {
                    input.append('0');
                }
                input.append('.');
            }
        } else {
            // A linear search turns the key id into its digit through its position in DIGIT_KEYS.
            for (int digit = 0; digit < DIGIT_KEYS.length; digit++) {
                if (DIGIT_KEYS[digit] == id) {
                    appendDigit(digit);
                    break;
                }
            }
        }
        // This runs even when the key changed nothing, such as backspace on an empty input or a
        // third decimal, so the callback can get the same amount twice.
        notifyAmountChanged();
    }

    private void appendDigit(int digit) {
        int dot = input.indexOf(".");
        if (dot >= 0) {
            // Decimals already typed are length - dot - 1: for "3.4" that is 3 - 1 - 1 = 1, so one
            // more digit fits; for "3.45" it is 2, and the digit is dropped.
            if (input.length() - dot - 1 < MAX_DECIMAL_DIGITS) {
                input.append(digit);
            }
        } else if (input.length() == 1 && input.charAt(0) == '0') {
            // No leading zeros: "0" followed by 5 becomes "5".
            input.setCharAt(0, Character.forDigit(digit, 10));
        } else if (input.length() < MAX_INTEGER_DIGITS) {
            // With no dot, "12345678" takes no more digits. A 0 after "0" takes the branch above
            // and leaves "0".
            input.append(digit);
        }
    }

    /**
     * Empties the amount and reports the change, so the shown amount is reset too.
     */
    public void clear() {
        input.setLength(0);
        notifyAmountChanged();
    }

    /**
     * @return the amount entered so far, 0 when nothing is entered
     */
    public double getInputAmount() {
        if (input.length() == 0) {
            return 0;
        }
        // "7." parses as 7.0, so a trailing dot counts as a whole number.
        return Double.parseDouble(input.toString());
    }

    private void notifyAmountChanged() {
        if (callback != null) {
            // An empty input shows the string resource rather than "", while the amount reported
            // is 0.
            String amountString = input.length() == 0
                    ? getContext().getString(R.string.empty_amount) : input.toString();
            callback.onAmountChanged(getInputAmount(), amountString);
        }
    }

    public interface AmountInputCallback {
        void onAmountChanged(double amount, String amountString);

        void onAmountSubmit(double amount);
    }
}
