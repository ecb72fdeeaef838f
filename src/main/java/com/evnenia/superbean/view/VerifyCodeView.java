/*
 * Shows up to six digits in a row of boxes, while the typing goes into an EditText laid over them
 * with invisible text and no cursor. Each text change is copied into the boxes one character per
 * box. Comparing the new length with the previous one turns the change into an inputComplete or
 * invalidContent call on the listener. getEditContent reads the code back from the EditText, which
 * holds the real value.
 */
package com.evnenia.superbean.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Six boxes showing the digits of an SMS code. The digits are typed into a transparent EditText
 * laid over the boxes.
 */
public class VerifyCodeView extends RelativeLayout {

    private static final int MAX_LENGTH = 6;

    /**
     * Box i shows character i of the code; the array is filled once in the constructor.
     */
    private final TextView[] mBoxes = new TextView[MAX_LENGTH];
    private EditText mEditText;
    /**
     * Length after the previous change, kept so that a shorter code can be recognised as a
     * deletion.
     */
    private int mLastLength;
    private InputCompleteListener mInputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int boxHeight = dp(45);
        int boxMargin = dp(5);

        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < MAX_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.parseColor("#333333"));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(4));
            background.setStroke(dp(1), Color.parseColor("#CCCCCC"));
            box.setBackground(background);
            // Width 0 with weight 1 shares the row equally among the six boxes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, boxHeight, 1);
            params.setMargins(boxMargin, 0, boxMargin, 0);
            boxLayout.addView(box, params);
            mBoxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        // Transparent text and a hidden cursor leave only the boxes visible.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter stops the code at six characters, so there is never more text than boxes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        // Added after the box row, so it is drawn on top and takes the taps. Its height equals the
        // boxes' height, so it covers them.
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, boxHeight));
    }

    private void onCodeChanged(String code) {
        for (int i = 0; i < MAX_LENGTH; i++) {
            // Boxes past the end of the code are cleared, so deleting digits empties the boxes
            // from the right.
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        int length = code.length();
        if (mInputCompleteListener != null) {
            // Any change that leaves six characters reports inputComplete, and one that shortens
            // the code reports invalidContent. Example: going from 5 to 4 digits gives
            // invalidContent, while going from 4 to 5 gives nothing.
            if (length == MAX_LENGTH) {
                mInputCompleteListener.inputComplete();
            } else if (length < mLastLength) {
                mInputCompleteListener.invalidContent();
            }
        }
        // Updated even without a listener, so a listener set later still compares against the true
        // previous length.
        mLastLength = length;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mInputCompleteListener = listener;
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 45 dp at density 1.5 is 67.5 +
        // 0.5, which gives 68 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
