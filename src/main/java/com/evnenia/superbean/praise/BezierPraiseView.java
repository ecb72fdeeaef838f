/*
 * Draws a short burst of hearts that rise along random curves. startAnim builds twelve Heart
 * records, each with four control points, a start delay and a colour. It then runs a 0 to 1
 * animator that writes mProgress and requests a redraw. onDraw turns mProgress into each heart's
 * own curve parameter, evaluates bezier for the position and fades the heart by that parameter.
 * When the animator ends the list is cleared, so nothing is drawn afterwards.
 */
package com.evnenia.superbean.praise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Celebration: a few small hearts float up from the bottom centre of a width x height area along
 * cubic Bézier curves, fading out near the top.
 */
public class BezierPraiseView extends View {

    /**
     * Number of hearts built on each start.
     */
    private static final int COUNT = 12;
    /**
     * Length of the whole run in milliseconds.
     */
    private static final long DURATION = 3000;
    // Each heart starts a little after the previous one and travels for the rest of the time
    private static final float STAGGER = 0.4f;
    /**
     * Picked by i % 5, so hearts 0, 5 and 10 share the first colour.
     */
    private static final int[] COLORS = {
            Color.parseColor("#FF5E5E"), Color.parseColor("#FFB400"), Color.parseColor("#FF7EB3"),
            Color.parseColor("#7ED957"), Color.parseColor("#5EC8FF")};

    /**
     * Shared by all hearts. onDraw sets colour and alpha again before each one.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Built once in the constructor around the origin and placed at each heart's position by
     * translating the canvas.
     */
    private final Path mHeart = new Path();
    private final List<Heart> mHearts = new ArrayList<>();
    private final Random mRandom = new Random();
    /**
     * Animated value from 0 to 1, written by the update listener and read by onDraw.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    /**
     * The curve runs from p0 to p3, bending toward p1 and p2. delay is in the same 0 to 1 units as
     * mProgress.
     */
    private static class Heart {
        PointF p0;
        PointF p1;
        PointF p2;
        PointF p3;
        float delay;
        int color;
    }

    public BezierPraiseView(Context context) {
        this(context, null);
    }

    public BezierPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        // Heart size is 16dp. At density 2 this gives 32px, so buildHeart gets h = 16.
        buildHeart(16 * getResources().getDisplayMetrics().density);
    }

    // Heart shape centred on (0, 0)
    private void buildHeart(float size) {
        // All control points scale with h. The shape spans roughly from -h*0.75 to +h*0.6
        // vertically around the origin.
        float h = size / 2;
        mHeart.reset();
        mHeart.moveTo(0, h * 0.6f);
        mHeart.cubicTo(-h * 1.2f, -h * 0.2f, -h * 0.5f, -h * 1.1f, 0, -h * 0.4f);
        mHeart.cubicTo(h * 0.5f, -h * 1.1f, h * 1.2f, -h * 0.2f, 0, h * 0.6f);
        mHeart.close();
    }

    /**
     * Starts the hearts over a width x height area (from this view's top-left corner).
     */
    public void startAnim(int width, int height) {
        // Stops an earlier run so it no longer writes mProgress while new hearts are set up.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mHearts.clear();
        for (int i = 0; i < COUNT; i++) {
            Heart heart = new Heart();
            // Start point is the bottom centre. For a 400 x 800 area it is (200, 800).
            heart.p0 = new PointF(width / 2f, height);
            // First pull point has a random x and a y in the lower half, [400, 800) for height
            // 800.
            heart.p1 = new PointF(mRandom.nextFloat() * width, height * (0.5f + mRandom.nextFloat() * 0.5f));
            // Second pull point has a y in the upper half, [0, 400) for height 800.
            heart.p2 = new PointF(mRandom.nextFloat() * width, mRandom.nextFloat() * height * 0.5f);
            // End point lies on the top edge at a random x.
            heart.p3 = new PointF(mRandom.nextFloat() * width, 0);
            // Delays step by 0.4/12. Heart 0 starts at 0, heart 6 at 0.2 and heart 11 at about
            // 0.367.
            heart.delay = STAGGER * i / COUNT;
            heart.color = COLORS[i % COLORS.length];
            mHearts.add(heart);
        }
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
            @Override
            public void onAnimationEnd(Animator animation) {
                mHearts.clear();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Heart heart : mHearts) {
            // Maps progress past the delay onto the remaining 0.6 of the run. For delay 0.2 at
            // progress 0.5, t = 0.3 / 0.6 = 0.5.
            float t = (mProgress - heart.delay) / (1 - STAGGER);
            // A heart is not drawn before its delay has passed, and it is also skipped once t
            // passes 1.
            if (t <= 0 || t > 1) {
                continue;
            }
            float x = bezier(t, heart.p0.x, heart.p1.x, heart.p2.x, heart.p3.x);
            float y = bezier(t, heart.p0.y, heart.p1.y, heart.p2.y, heart.p3.y);
            mPaint.setColor(heart.color);
            // Must follow setColor, which replaces the alpha too. At t = 0.5 the alpha is 127, and
            // it reaches 0 at the top.
            mPaint.setAlpha((int) (255 * (1 - t)));
            // save and restore keep each translate from adding onto the next heart's position.
            canvas.save();
            canvas.translate(x, y);
            canvas.drawPath(mHeart, mPaint);
            canvas.restore();
        }
    }

    // Cubic Bézier: B(t) = (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3
    private static float bezier(float t, float p0, float p1, float p2, float p3) {
        float u = 1 - t;
        // Gives p0 at t = 0 and p3 at t = 1. At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8.
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates from invalidating a view that has left the window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
