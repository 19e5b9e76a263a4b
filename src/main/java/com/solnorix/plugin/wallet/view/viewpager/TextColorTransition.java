/*
 * Styles a tab TextView from its selection fraction, blending colour per ARGB channel and text
 * size in a straight line. FixedIndicatorView calls it with 1 or 0 for each tab; views that are
 * not TextViews are left unchanged.
 */
package com.solnorix.plugin.wallet.view.viewpager;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Colours and sizes a tab's text by how selected it is: fully selected tabs get the selected
 * colour and size, others blend towards the unselected ones while the pager scrolls.
 */
public class TextColorTransition {

    private final float selectSize;
    private final float unselectSize;
    private final int selectColor;
    private final int unselectColor;

    /**
     * @param selectSize   text size of the selected tab, in sp
     * @param unselectSize text size of the other tabs, in sp
     */
    public TextColorTransition(float selectSize, float unselectSize, int selectColor, int unselectColor) {
        this.selectSize = selectSize;
        this.unselectSize = unselectSize;
        this.selectColor = selectColor;
        this.unselectColor = unselectColor;
    }

    /**
     * @param selectPercent 1 for the selected tab, 0 for an unselected one, in between while
     *                      scrolling
     */
    public void onTransition(View tabView, float selectPercent) {
        // Tabs of other view types are skipped rather than cast.
        if (!(tabView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) tabView;
        textView.setTextColor(blend(unselectColor, selectColor, selectPercent));
        // Example: 16 sp selected and 14 sp unselected at 0.5 give 15 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectSize + (selectSize - unselectSize) * selectPercent);
    }

    /**
     * Each of the four 8-bit channels is blended on its own and the channels are packed back into
     * an ARGB int.
     */
    private static int blend(int from, int to, float fraction) {
        // The unsigned shift keeps the alpha in 0..255 even when the colour's top bit makes the
        // int negative.
        int a = blendChannel(from >>> 24, to >>> 24, fraction);
        int r = blendChannel((from >> 16) & 0xff, (to >> 16) & 0xff, fraction);
        int g = blendChannel((from >> 8) & 0xff, (to >> 8) & 0xff, fraction);
        int b = blendChannel(from & 0xff, to & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blendChannel(int from, int to, float fraction) {
        // Rounded to the nearest value: from 0 to 255 at 0.5 gives 127.5, which rounds to 128.
        return Math.round(from + (to - from) * fraction);
    }
}
