/*
 * Measures a fresh PasswordEditText under exact width and height specs and checks that it sizes
 * itself to six square cells instead of taking the given size.
 */
package com.solnorix.plugin.wallet.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

    private static int[] measure(int width, int height) {
        PasswordEditText view = new PasswordEditText(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void cellsAreSquareForTheSixDigitPassword() {
        // The width is capped at six times the height, and the height is the width over six. At
        // 600 by 80 the cap is 6 × 80 = 480, so the view is 480 by 80. At 300 by 80, 300 is under
        // the cap, so the view is 300 by 300 / 6 = 50.
        assertEquals(480, measure(600, 80)[0]);
        assertEquals(80, measure(600, 80)[1]);
        assertEquals(300, measure(300, 80)[0]);
        assertEquals(50, measure(300, 80)[1]);
    }
}
