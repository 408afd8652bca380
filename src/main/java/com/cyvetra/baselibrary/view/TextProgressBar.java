/*
 * A ProgressBar built with the horizontal style attribute. After the bar is drawn, it writes
 * progress as a percentage of max in black 12 sp text centred in the view.
 */
package com.cyvetra.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/** A horizontal progress bar that writes its percent in its middle. */
public class TextProgressBar extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic truncates, so progress 2 of max 3 shows 66%. A max of 0 shows 0%
        // instead of dividing by zero.
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on the vertical middle.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, mPaint);
    }
}
