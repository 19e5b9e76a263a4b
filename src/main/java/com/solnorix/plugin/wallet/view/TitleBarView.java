/*
 * Title bar inflated from view_title_bar, with a left container holding the back button, a title
 * text and a right container for extra views. XML attributes can remove the back button and set
 * the title. Callers attach the back-button listener and the right-side views afterwards.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;

public class TitleBarView extends LinearLayout {

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private TextView titleView;

    public TitleBarView(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);

        leftContainer = (LinearLayout) findViewById(R.id.ll_left_container);
        rightContainer = (LinearLayout) findViewById(R.id.ll_right_container);
        titleView = (TextView) findViewById(R.id.tv_title_bar_title);

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);

            boolean showBtn = typedArray.getBoolean(R.styleable.TitleBarView_backBtnEnable, true);
            if (!showBtn) {
                // This also removes the back button, after which setBackButtonClickListener finds
                // no button and does nothing.
                leftContainer.removeAllViews();
            }

            final String title = typedArray.getString(R.styleable.TitleBarView_title);
            // Without a title attribute, the layout's own text is kept.
            if (title != null) {
                titleView.setText(title);
            }

            typedArray.recycle();
        }
    }

    public void setBackButtonClickListener(final OnClickListener listener) {
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_activity_back);
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    public void setTitle(@NonNull CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void addRightView(@NonNull View view) {
        // Inserting at index 0 puts each new view before the earlier ones, so views appear in the
        // reverse of the order they were added.
        rightContainer.addView(view, 0);
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }
}
