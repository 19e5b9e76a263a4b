/*
 * Keeps an EditText holding only amounts of money. An input filter rebuilds the text each edit
 * would produce and drops the edit unless the whole result fits the pattern, so the field never
 * holds anything else. getAmount parses whatever text is there.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Input for an amount of money: digits with at most one dot and two decimals.
 */
public class AmountEditText extends EditText {

    /**
     * matches() must cover the whole string: "", ".", "12.", "0.5" and "12.34" pass, while
     * "1.234", "1.2.3" and "-1" fail.
     */
    private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

    public AmountEditText(Context context) {
        super(context);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The filter below also checks text set in code.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The change is kept only if the whole text is still an amount; otherwise it is
                // dropped and the text stays as it was.
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Null keeps the change as given; "" replaces the inserted text with nothing.
                // Typing 4 after "1.23" builds "1.234", which fails, so the text stays "1.23".
                // Deletions are checked too, since source is then empty.
                return AMOUNT.matcher(result).matches() ? null : "";
            }
        }});
    }

    /**
     * @return the amount typed, or 0 when the field is empty or holds no number (such as ".")
     */
    public double getAmount() {
        try {
            // "12." parses as 12.0.
            return Double.parseDouble(getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
