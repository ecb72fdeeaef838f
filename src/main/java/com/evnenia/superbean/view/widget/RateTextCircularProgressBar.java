/*
 * Stacks a CircularProgressBar and a centred TextView in a FrameLayout. setProgress updates both,
 * so the number matches the last value passed to it. The ring's width and max are reached through
 * the setters or getCircularProgressBar.
 */
package com.evnenia.superbean.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A {@link CircularProgressBar} with the current progress value written in its centre.
 */
public class RateTextCircularProgressBar extends FrameLayout {

    private CircularProgressBar mCircularProgressBar;
    private TextView mTextView;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircularProgressBar = new CircularProgressBar(context);
        addView(mCircularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Added after the ring, so the number is drawn above it.
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMax(int max) {
        mCircularProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mCircularProgressBar.setProgress(progress);
        // The raw progress value is shown, not a percentage, and setMax leaves the text unchanged.
        // Example: progress 30 of max 120 shows 30.
        mTextView.setText(String.valueOf(progress));
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public CircularProgressBar getCircularProgressBar() {
        return mCircularProgressBar;
    }
}
