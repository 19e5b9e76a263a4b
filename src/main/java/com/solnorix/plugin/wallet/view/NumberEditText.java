/*
 * Single-line numeric field that regroups its content into blocks of four separated by spaces as
 * the user types. The styled NumberType picks a maximum length and whether 'x' and 'X' are
 * accepted; type 3 gets plain input without grouping. A private text watcher does the regrouping
 * and reports the character count without spaces. The public watcher, key-listener and input-type
 * setters are blocked, so this setup stays in force. Pressing delete pauses grouping, and
 * releasing it triggers a regroup 200 ms later by appending a space.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solnorix.plugin.wallet.R;

/**
 * 号码输入控件（如身份证号），每四位以空格分隔
 */

public class NumberEditText extends EditText implements Runnable {

    private OnTextLengthListener lengthListener;

    /**
     * Set before formatText calls setText, so the nested onTextChanged that setText causes skips
     * formatting and just resets the flag.
     */
    private boolean ignoreChange = false;
    private int mode = 0;
    private int lastLength = 0;
    /**
     * Cleared while the delete key is down so deleting does not regroup; 1 means grouping is on.
     */
    private int autoSpaceEnabled = 1;

    public interface OnTextLengthListener {
        void onLengthChanged(int len);
    }

    public NumberEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberEditText);
            mode = typedArray.getInteger(R.styleable.NumberEditText_NumberType, 0);
            typedArray.recycle();
        } else {
            mode = 0;
        }

        // These lengths count the separating spaces as well as the entered characters.
        switch (mode) {
            case 1:
                super.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});
                break;

            case 2:
                super.setFilters(new InputFilter[]{new InputFilter.LengthFilter(39)});
                break;

            case 3:
                super.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;

            default:
                break;
        }


        super.setSingleLine(true);

        super.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Mode 1 additionally accepts 'x' and 'X' and reports a text input type instead of
                // a number one.
                return mode == 1 ? new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', 'X', ' '} :
                        new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};
            }

            @Override
            public int getInputType() {
                return mode != 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
            }
        });

        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disabled fields, the nested change from formatText, mode 3 and held delete keys
                // all skip formatting and clear ignoreChange.
                if (isEnabled() && !ignoreChange) {
                    if (mode != 3 && autoSpaceEnabled != 0) {
                        formatText(s, before);
                    } else {
                        ignoreChange = false;
                    }
                } else {
                    ignoreChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are excluded, so the listener gets the count of entered characters and is
                // called only when that count changes.
                int len = s.toString().replace(" ", "").length();
                if (lengthListener != null && lastLength != len) {
                    lengthListener.onLengthChanged(len);
                }
                lastLength = len;
            }
        });
    }

    /**
     * Strips every space and rebuilds groups of four. The loop stops before the final group, so
     * '12345678' becomes '1234 5678' with no trailing space, and '123456789' becomes '1234 5678
     * 9'.
     */
    private void formatText(CharSequence s, int before) {
        ignoreChange = true;

        int index = 0;

        String string = s.toString().replace(" ", "");

        StringBuffer sb = new StringBuffer();
        while (index + 4 < string.length()) {
            sb.append(string.substring(index, index + 4)).append(" ");
            index += 4;
        }
        sb.append(string.substring(index, string.length()));

        // The caret is read before setText, which moves it.
        int cursor = getSelectionStart();

        string = sb.toString();
        setText(string);

        // Any exception from setSelection is swallowed, leaving the new text with whatever caret
        // setText gave it.
        try {
            if (cursor == 0) {
                setSelection(0);
            } else if (cursor % 5 == 0 && before == 0) {
                if (cursor + 1 <= string.length()) {
                    setSelection(cursor + 1);
                } else {
                    setSelection(string.length());
                }
            } else {
                if (before == 1 && cursor < string.length()) {
                    setSelection(cursor);
                } else if (before == 0 && cursor < string.length()) {
                    setSelection(cursor);
                } else {
                    setSelection(string.length());
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setCursorToEnd() {
        try {
            setSelection(getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value without separators and upper-cased, so a lower-case 'x' in mode 1 comes
     * back as 'X'.
     */
    public String getInputText() {
        return getText().toString().replaceAll(" ", "").toUpperCase();
    }


    /**
     * Ignored so callers cannot replace the input type that initView sets through the key listener
     * via super.
     */
    @Override
    public void setInputType(int type) {
        // do nothing
    }

    /**
     * Watchers from outside are dropped; callers observe changes through OnTextLengthListener
     * instead.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // do nothing
    }

    @Override
    public void setKeyListener(KeyListener input) {
        // do nothing
    }

    public void setOnTextLengthListener(OnTextLengthListener listener) {
        this.lengthListener = listener;
    }

    /**
     * 监听输入框的按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DEL == keyCode) {
            if (mode != 3) {
                autoSpaceEnabled = 0;
                // Removing the pending run stops a queued space from being appended while deletion
                // continues.
                this.removeCallbacks(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DEL == keyCode) {
            if (mode != 3) {
                autoSpaceEnabled = 1;
                // run appends a space 200 ms later. Because grouping is enabled again, that change
                // makes formatText strip all spaces and regroup what remains.
                this.postDelayed(this, 200);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void run() {
        getText().append(" ");
    }
}
