/*
 * Gives an ImageView a switch between gray and full colour, done by setting or removing a colour
 * filter whose colour matrix has zero saturation.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can show its image in gray (for example the icon of a disabled pay way).
 */
public class GrayedImageView extends ImageView {

    public GrayedImageView(Context context) {
        super(context);
    }

    public GrayedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrayedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gray drops all colour saturation; false shows the image as it is again.
     */
    public void setGray(boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // Zero saturation maps every pixel to a gray of its own brightness.
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // This removes any colour filter on the view, including one set by other code.
            clearColorFilter();
        }
    }
}
