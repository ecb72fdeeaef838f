package com.evnenia.superbean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Outlined text: the text is drawn once as a stroke in the outline colour, then filled with the
 * normal text colour on top.
 */
public class ContourTextView extends AppCompatTextView {

    /**
     * Fixed outline colour; only the fill follows the text colour.
     */
    private int mStrokeColor = Color.parseColor("#8A3A00");
    private float mStrokeWidth;

    public ContourTextView(Context context) {
        this(context, null);
    }

    public ContourTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp outline, converted to pixels.
        mStrokeWidth = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep sharp glyph corners from spiking under the wide stroke.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            canvas.save();
            // Same origin TextView uses for its layout, so outline and fill line up.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getTextOffsetY(layout));
            layout.draw(canvas);
            canvas.restore();
            // Back to a plain fill, so super.onDraw fills the text instead of stroking it again.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        // TextView resets the paint colour to the text colour and draws the fill
        super.onDraw(canvas);
    }

    // Same vertical placement TextView uses for its text
    private int getTextOffsetY(Layout layout) {
        // Any vertical gravity other than TOP or BOTTOM is treated as centred.
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        // Text taller than the box starts at the top.
        if (gravity == Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        // Example: a box 100 high with text 40 high gives offset 60 for BOTTOM and 30 when
        // centred.
        return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) / 2;
    }
}
