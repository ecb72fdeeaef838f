/*
 * Draws a fixed grey ring and, over it, a coloured clockwise arc that starts at the top and sweeps
 * progress out of max. The setters only store values and invalidate. onDraw recomputes the
 * geometry each time from the current size and stroke width.
 */
package com.evnenia.superbean.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a grey track and, over it, an arc from the top clockwise for progress / max.
 */
public class CircularProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.parseColor("#E6E6E6"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FFA200"));
        // Both the track and the arc start 8 dp wide.
        setCircleWidth(8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Width of the ring in px.
     */
    public void setCircleWidth(float width) {
        mTrackPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view. Example: a 200 by 300 view with a 16 px stroke places the oval at 8..192
        // across and 58..242 down.
        float half = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(mRect, mTrackPaint);
        // Progress above max draws a full ring. Zero or negative progress, or a max of 0 or less,
        // leaves only the track. Example: 30 of 120 sweeps 90 degrees.
        if (mMax > 0 && mProgress > 0) {
            float sweep = 360f * Math.min(mProgress, mMax) / mMax;
            canvas.drawArc(mRect, -90, sweep, false, mProgressPaint);
        }
    }
}
