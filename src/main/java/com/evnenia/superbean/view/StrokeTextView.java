package com.evnenia.superbean.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Outlined text used as a button label; draws like {@link ContourTextView}.
 */
public class StrokeTextView extends ContourTextView {

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
