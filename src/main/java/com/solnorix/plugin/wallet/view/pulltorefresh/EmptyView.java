/*
 * Stacks an icon above a message in a centred vertical column, taken from an inflated layout; the
 * setters write straight into those two views.
 */
package com.solnorix.plugin.wallet.view.pulltorefresh;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;

/**
 * What a pull-to-refresh list shows when it has no rows: an optional icon above a message.
 */
public class EmptyView extends LinearLayout {

    private final ImageView iconView;
    private final TextView messageView;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_empty, this);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The icon stays hidden until one is set.
     */
    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
        // No method here hides the icon again; a later call only swaps the image.
        iconView.setVisibility(VISIBLE);
    }
}
