/*
 * Draws a row of square cells for a fixed-length password, with a dot in each filled cell and the
 * next empty cell highlighted. It holds no text itself; its owner reports how many characters are
 * entered through setInputLength. onMeasure shrinks the view to fit whole square cells, and
 * computeLayout turns that size into the content rectangle, the cell size and the grid lines that
 * onDraw uses.
 */
package com.solnorix.plugin.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solnorix.plugin.wallet.R;

public class PasswordEditText extends View {

    private static final int borderColor = Color.parseColor("#e2e4e7");
    private static final int backgroundColor = Color.parseColor("#f3f6fa");
    private static final int focusColor = Color.parseColor("#d6e7fa");
    private final int passwordLength;

    private RectF contentRect;
    /**
     * Line endpoints as consecutive x0, y0, x1, y1 groups for Canvas.drawLines.
     */
    private float[] gridLines;
    private float cellSize;

    private int inputLength = 0;

    public PasswordEditText(Context context) {
        super(context);
        passwordLength = context.getResources().getInteger(R.integer.trade_password_length);
    }

    public PasswordEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        passwordLength = context.getResources().getInteger(R.integer.trade_password_length);
    }

    public PasswordEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        passwordLength = context.getResources().getInteger(R.integer.trade_password_length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Cells are kept square. With 6 cells in a 600 by 80 area, cellW is 100, which exceeds the
        // height, so the view becomes 480 by 80. In a 300 by 80 area, cellW is 50, so the view
        // becomes 300 by 50.
        final int cellW = width / passwordLength;
        final int cellH = height;
        final int w, h;

        if (cellW > cellH) {
            w = passwordLength * cellH;
            h = cellH;
        } else {
            w = width;
            h = cellW;
        }

        setMeasuredDimension(w, h);

        computeLayout(w, h);
    }

    private void computeLayout(float w, float h) {
        contentRect = new RectF();
        // The 2 px taken off leaves room for the 2 px border stroke. In the 480 by 80 case,
        // cellSize is 78, left is 6 and top is 1, so the grid sits centred.
        cellSize = Math.min(w / passwordLength, h) - 2;

        contentRect.left = (w - (cellSize * passwordLength)) / 2;
        contentRect.right = w - contentRect.left;
        contentRect.top = (h - cellSize) / 2;
        contentRect.bottom = h - contentRect.top;

        // Two horizontal lines plus passwordLength + 1 vertical lines give passwordLength + 3
        // lines of four floats each.
        gridLines = new float[((passwordLength + 3) * 4)];
        int index = 0;

        // The horizontal lines reach 1 px past each side so they cover the full stroke width of
        // the outer vertical lines.
        gridLines[index++] = contentRect.left - 1;
        gridLines[index++] = contentRect.top;
        gridLines[index++] = contentRect.right + 1;
        gridLines[index++] = contentRect.top;

        gridLines[index++] = gridLines[0];
        gridLines[index++] = contentRect.bottom;
        gridLines[index++] = gridLines[2];
        gridLines[index++] = contentRect.bottom;

        for (int i = 0; i < (passwordLength + 1); i++) {
            final float x = contentRect.left + i * cellSize;
            gridLines[index++] = x;
            gridLines[index++] = contentRect.top;
            gridLines[index++] = x;
            gridLines[index++] = contentRect.bottom;
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(backgroundColor);
        canvas.drawRect(contentRect, paint);

        final int length = inputLength;

        // Once every cell is filled, no highlight is drawn.
        if (length < passwordLength) {
            final RectF focusedRect = new RectF();
            focusedRect.left = contentRect.left + cellSize * length;
            focusedRect.right = focusedRect.left + cellSize;
            focusedRect.top = contentRect.top;
            focusedRect.bottom = contentRect.bottom;

            paint.setColor(focusColor);
            canvas.drawRect(focusedRect, paint);
        }

        if (length > 0) {
            paint.setColor(Color.BLACK);
            final float circleSize = cellSize * 0.15f;

            for (int i = 0; i < length; i++) {
                final float cx = contentRect.left + i * cellSize + cellSize / 2;
                final float cy = contentRect.top + cellSize / 2;

                canvas.drawCircle(cx, cy, circleSize, paint);
            }
        }

        // Border lines are drawn last so they sit on top of the fills.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(borderColor);
        canvas.drawLines(gridLines, paint);
    }

    public void setInputLength(int length) {
        // Clamped to 0..passwordLength so onDraw never places dots or the highlight outside the
        // grid.
        inputLength = Math.min(passwordLength, Math.max(0, length));
        postInvalidate();
    }
}
