/*
 * Debounces clicks: onClick forwards to onSafeClick only when intervalMs (default 1000) has passed
 * since the last forwarded click. Ignored clicks do not restart the timer, so clicks 600 and 1000
 * ms after a forwarded one see only the second pass.
 */
package com.solnorix.plugin.wallet.listener;

import android.view.View;

public abstract class OnSafeClickListener implements View.OnClickListener {

    private long intervalMs;
    private long lastClickTime;

    public OnSafeClickListener() {
        this(1000);
    }

    public OnSafeClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
        this.lastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime >= intervalMs) {
            onSafeClick(v);

            // 更新最后点击时间
            lastClickTime = clickTime;
        }
    }

    public abstract void onSafeClick(View v);
}
