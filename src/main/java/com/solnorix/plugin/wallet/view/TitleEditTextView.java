/*
 * Fills a horizontal row with a title, an edit field and a clear button, and sets them up from XML
 * attributes. updateBackground is the one place that picks the background. It works from two
 * inputs: the hasError flag and the field's focus. setError, the text watcher and the focus
 * listener all call it. The clear button is INVISIBLE while the field is empty and VISIBLE
 * otherwise, so GONE can mean it was switched off by the attribute.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

/**
 * A labelled input row: title, edit field and a clear button. The background shows normal, focused
 * and error; setError() holds until the text changes.
 */
public class TitleEditTextView extends LinearLayout {

    // Values of the inputType attribute (attrs.xml)
    private static final int INPUT_TEXT = 0;
    /**
     * setInputType maps these values to keyboard types; any other value gives plain text.
     */
    private static final int INPUT_NUMBER = 1;
    private static final int INPUT_PHONE = 2;
    private static final int INPUT_PASSWORD = 3;
    private static final int INPUT_AMOUNT = 4;

    private TextView titleView;
    private EditText editText;
    private ImageButton clearButton;

    /**
     * Set only by setError and cleared by the next text change; it ranks above focus in
     * updateBackground.
     */
    private boolean hasError = false;

    public TitleEditTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dp50));
        int padding = getResources().getDimensionPixelSize(R.dimen.dp10);
        LayoutInflater.from(context).inflate(R.layout.view_title_edit_text, this);
        // The row starts with the normal background; the focus and error looks come from
        // updateBackground.
        setBackgroundResource(R.drawable.bg_edit_normal);
        setPadding(padding, 0, 0, 0);

        titleView = (TextView) findViewById(R.id.tv_edit_title);
        editText = (EditText) findViewById(R.id.et_edit_content);
        clearButton = (ImageButton) findViewById(R.id.btn_edit_clear);

        clearButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // setText("") runs afterTextChanged, which clears any error and makes the button
                // INVISIBLE.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change ends the error state.
                if (hasError) {
                    hasError = false;
                    updateBackground();
                }
                // GONE means the attribute turned the button off.
                if (clearButton.getVisibility() != GONE) {
                    // INVISIBLE, unlike GONE, keeps the button's space in the row.
                    clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus and on losing it alike, the background is worked out again, so an error
                // still shows while focused.
                updateBackground();
            }
        });

        // Without attributes (the one-argument constructor), the title, hint, length limit and
        // input type stay as the layout sets them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleEditTextView);
            if (!a.getBoolean(R.styleable.TitleEditTextView_titleEditEnable, true)) {
                titleView.setVisibility(GONE);
            }
            titleView.setText(a.getString(R.styleable.TitleEditTextView_editTitle));
            editText.setHint(a.getString(R.styleable.TitleEditTextView_hintText));
            // A missing attribute reads as -1, and only values above 0 add a limit; setFilters
            // replaces any filters the field already has.
            int maxLength = a.getInteger(R.styleable.TitleEditTextView_maxInputLength, -1);
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            if (!a.getBoolean(R.styleable.TitleEditTextView_clearBtnEnable, true)) {
                clearButton.setVisibility(GONE);
            }
            setInputType(a.getInt(R.styleable.TitleEditTextView_inputType, INPUT_TEXT));
            // The TypedArray is not used after this.
            a.recycle();
        }
    }

    private void setInputType(int type) {
        switch (type) {
            case INPUT_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case INPUT_PASSWORD:
                // A password is digits only: the number class with its password variation, shown
                // masked by the transformation method.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case INPUT_AMOUNT:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case INPUT_TEXT:
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * This is the field's own Editable, so changing it runs the text watcher like typing does.
     */
    public Editable getText() {
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Marks the input as wrong until its text changes.
     */
    public void setError() {
        // The flag holds until the next text change, which clears it in afterTextChanged.
        hasError = true;
        updateBackground();
    }

    private void updateBackground() {
        // The order gives error first, then focus, then normal.
        if (hasError) {
            setBackgroundResource(R.drawable.bg_edit_error);
        } else if (editText.hasFocus()) {
            setBackgroundResource(R.drawable.bg_edit_focused);
        } else {
            setBackgroundResource(R.drawable.bg_edit_normal);
        }
    }
}
