/*
 * Animates a drawing of two concentric circles and two overlapping triangles. A linear 0-to-1
 * animator sets a progress value and redraws; each frame traces that fraction of the outlines, the
 * circles in the first half and the triangles in the second. Paths are rebuilt only when the
 * radius derived from the area changes. A listener is told when a run ends without being
 * cancelled.
 */
package com.evnenia.superbean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws a "magic circle" (two rings and a six-pointed star) line by line over an area of the
 * given size, centred in this view, then reports the end of the animation.
 */
public class GranzortView extends View {

    /**
     * Length of one run in milliseconds; since onDraw splits it in halves, circles and star take
     * 750 ms each.
     */
    private static final long DURATION = 1500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused every frame to hold the traced part of one outline, so the result needs no new Path
     * per draw.
     */
    private final Path mDrawPath = new Path();
    /**
     * Outer circle, inner circle and the two triangles, in that order; null until the first onDraw
     * after showView.
     */
    private final Path[] mPaths = new Path[4];
    private float mProgress;
    private int mAreaWidth;
    private int mAreaHeight;
    /**
     * Radius the paths were built for; -1 never equals a computed radius, which is at least 0, so
     * the first onDraw always builds them.
     */
    private float mBuiltRadius = -1;
    private ValueAnimator mAnimator;
    private OnAnimFinishListener mOnAnimFinishListener;

    public interface OnAnimFinishListener {
        void animFinish();
    }

    public GranzortView(Context context) {
        this(context, null);
    }

    public GranzortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor("#FFD54F"));
    }

    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        mOnAnimFinishListener = listener;
    }

    /**
     * Starts the drawing animation over a width x height area.
     */
    public void showView(int width, int height) {
        // Cancelling an earlier run first makes its end listener see its cancel flag and report
        // nothing.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAreaWidth = width;
        mAreaHeight = height;
        // Reset so the first frame of a new run starts with nothing traced.
        mProgress = 0;
        setVisibility(VISIBLE);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Each showView adds a fresh listener with its own flag, so cancelling one run cannot
            // silence the next.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mOnAnimFinishListener != null) {
                    mOnAnimFinishListener.animFinish();
                }
            }
        });
        mAnimator.start();
    }

    // Paths are built around (0, 0); onDraw moves them to the centre of the view
    private void buildPaths(float outer) {
        mBuiltRadius = outer;
        // Inner circle at 85% of the outer radius; the triangles' corners lie on this inner
        // circle.
        float inner = outer * 0.85f;

        mPaths[0] = new Path();
        mPaths[0].addCircle(0, 0, outer, Path.Direction.CW);
        mPaths[1] = new Path();
        mPaths[1].addCircle(0, 0, inner, Path.Direction.CCW);
        // Starting at -90 degrees puts one corner straight up (screen y grows downward) and
        // starting at 90 puts one straight down, so the two triangles form a six-pointed star.
        mPaths[2] = trianglePath(inner, -90);
        mPaths[3] = trianglePath(inner, 90);
    }

    private Path trianglePath(float radius, float startDegrees) {
        Path path = new Path();
        for (int i = 0; i < 3; i++) {
            // Corners are 120 degrees apart; close() then adds the side back to the first corner.
            double angle = Math.toRadians(startDegrees + i * 120);
            float x = (float) (radius * Math.cos(angle));
            float y = (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before showView has run once.
        if (mAnimator == null) {
            return;
        }
        // An area not laid out yet (0 x 0) falls back to the size of this view
        int width = mAreaWidth > 0 ? mAreaWidth : getWidth();
        int height = mAreaHeight > 0 ? mAreaHeight : getHeight();
        // Half the shorter side less one stroke width, so the stroke stays inside the area, and
        // never below 0; for example 300 x 400 with a 2 px stroke gives radius 148.
        float outer = Math.max(0f, Math.min(width, height) / 2f - mPaint.getStrokeWidth());
        if (outer != mBuiltRadius) {
            buildPaths(outer);
        }
        // Rings are traced in the first half, the star in the second half
        float ringFraction = Math.min(1f, mProgress * 2);
        // For example progress 0.25 gives circles 0.5 and star 0; progress 0.75 gives circles 1
        // and star 0.5.
        float starFraction = Math.max(0f, mProgress * 2 - 1);
        canvas.save();
        // The origin moves to the centre of this view, not of the area, which is how the area ends
        // up centred.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        drawPart(canvas, mPaths[0], ringFraction);
        drawPart(canvas, mPaths[1], ringFraction);
        drawPart(canvas, mPaths[2], starFraction);
        drawPart(canvas, mPaths[3], starFraction);
        canvas.restore();
    }

    private void drawPart(Canvas canvas, Path path, float fraction) {
        // An empty fraction is skipped, which keeps the triangles hidden during the first half.
        if (fraction <= 0) {
            return;
        }
        PathMeasure measure = new PathMeasure(path, false);
        mDrawPath.reset();
        // Each path holds one contour, so the measure covers the whole outline and the segment
        // runs from its start to the given fraction of its length.
        measure.getSegment(0, measure.getLength() * fraction, mDrawPath, true);
        canvas.drawPath(mDrawPath, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops redraws for a detached view, and its cancel flag keeps the finish
        // listener from firing.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
