/*
 * A plain view filled with one colour, whose bar height FixedIndicatorView reads to size and place
 * it when drawing.
 */
package com.solnorix.plugin.wallet.view.viewpager;

import android.content.Context;
import android.view.View;

/**
 * Coloured bar that FixedIndicatorView draws under the selected tab.
 */
public class ColorScrollBar extends View {

    /**
     * The bar's drawn height in pixels.
     */
    private final int barHeight;

    public ColorScrollBar(Context context, int color, int height) {
        super(context);
        setBackgroundColor(color);
        this.barHeight = height;
    }

    public int getBarHeight() {
        return barHeight;
    }
}
