/*
 * Draws a progress ring: a faint full circle with a blue arc over it, starting at twelve o'clock
 * and covering the progress share of a full turn.
 */
package com.android.suitaqu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class EarlProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mStroke;
    private int mProgress;

    public EarlProgressView(Context context) {
        this(context, null);
    }

    public EarlProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels, used as the ring's line width.
        mStroke = 3 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 130 becomes 100; the view redraws only when the
        // value changes.
        progress = Math.max(0, Math.min(100, progress));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval, so insetting by half of it keeps the line inside the
        // padding.
        float half = mStroke / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setColor(0x33000000);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(0xFF1E88E5);
        // -90 degrees is the top of the ring. Example: progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, mProgress * 360f / 100, false, mPaint);
    }
}
