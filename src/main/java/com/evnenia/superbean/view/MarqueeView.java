/*
 * A ViewFlipper that holds one single-line TextView per string and, when there are two or more,
 * flips between them on a fixed interval, each new notice sliding in from below as the old one
 * slides out upward.
 */
package com.evnenia.superbean.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * One-line notices that turn over vertically, one every few seconds.
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Milliseconds between flips.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setContent(List<String> contents) {
        // Stopping and clearing first makes a repeat call replace the old notices instead of
        // adding to them; null leaves the view empty and still.
        stopFlipping();
        removeAllViews();
        if (contents == null) {
            return;
        }
        for (String content : contents) {
            TextView textView = new TextView(getContext());
            textView.setText(content);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A single notice stays still, and an empty list shows nothing.
        if (contents.size() > 1) {
            startFlipping();
        }
    }
}
