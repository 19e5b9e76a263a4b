/*
 * Same debounce as OnSafeClickListener, for list item clicks: onItemClick forwards all four
 * arguments to onSafeItemClick only when intervalMs, 1000 by default, has passed since the last
 * forwarded click.
 */
package com.solnorix.plugin.wallet.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnSafeItemClickListener implements AdapterView.OnItemClickListener {

    private long intervalMs;
    private long lastClickTime;

    public OnSafeItemClickListener() {
        this(1000);
    }

    public OnSafeItemClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
        this.lastClickTime = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long clickTime = System.currentTimeMillis();
        // The time is recorded only after a forwarded click, so with the 1000 ms default a burst
        // of taps 300 ms apart forwards one tap in four.
        if (clickTime - lastClickTime >= intervalMs) {
            onSafeItemClick(parent, view, position, id);

            // 更新最后点击时间
            lastClickTime = clickTime;
        }
    }

    public abstract void onSafeItemClick(AdapterView<?> parent, View view, int position, long id);
}
