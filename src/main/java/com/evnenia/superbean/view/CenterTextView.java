package com.evnenia.superbean.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * TextView whose lines are each centred horizontally (and the block centred vertically).
 */
public class CenterTextView extends AppCompatTextView {

    public CenterTextView(Context context) {
        // Chained to the two-argument constructor so the gravity is set either way.
        this(context, null);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any gravity given in XML.
        setGravity(Gravity.CENTER);
    }
}
