/*
 * Combines a rotating PanView with a fixed centre button. setConfig hands the Builder's colours,
 * texts, icons and sector count to the pan and redraws it. Tapping the button only tells the
 * RotateListener through rotateBefore, so a spin starts only when startRotate is called.
 * startRotate animates the pan's view rotation with one ValueAnimator at a time and reports each
 * frame through rotating. Unless the spin is cancelled, it then reports the text under the pointer
 * through rotateEnd. stopDialAnim and detaching from the window cancel that animator.
 */
package com.evnenia.superbean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnenia.superbean.R;
import com.evnenia.superbean.interfaces.RotateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: a pan of mTypeNum coloured sectors (text near the rim, icon inside) and a "go"
 * button in the centre whose pointer marks the top of the wheel.
 * <p>
 * Sector i (0-based, in the order of the Builder arrays) starts centred at the top and the
 * sectors follow clockwise. {@code startRotate(pos)} turns the pan clockwise by whole turns plus
 * (pos - 1) sectors, which leaves sector (mTypeNum - pos + 1) % mTypeNum under the pointer; that
 * sector's text is passed to {@link RotateListener#rotateEnd(int, String)}.
 */
public class WheelSurfView extends RelativeLayout {

    /**
     * Whole turns added to the end angle; with 5, the target is 1800 degrees plus the sector
     * offset.
     */
    private static final int TURNS = 5;
    /**
     * Spin length in ms; the DecelerateInterpolator starts fast and slows the pan to a stop over
     * this time.
     */
    private static final long DURATION = 4000;

    private PanView mPanView;
    private ImageView mGoView;
    private RotateListener mRotateListener;
    /**
     * The current spin; startRotate refuses to start a new one while this one runs, and
     * stopDialAnim cancels it.
     */
    private ValueAnimator mAnimator;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanView = new PanView(context);
        addView(mPanView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mGoView = new ImageView(context);
        mGoView.setImageResource(R.mipmap.zhuanpan_kscj);
        LayoutParams goParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        goParams.addRule(CENTER_IN_PARENT);
        addView(mGoView, goParams);
        // The tap is only reported; nothing here turns the pan.
        mGoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRotateListener != null) {
                    mRotateListener.rotateBefore(mGoView);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel is square: the smaller of the offered sizes
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // A height that is UNSPECIFIED or 0 takes the width, and an unusable width likewise takes
        // the height. Example: width 1080 EXACTLY and height 1500 AT_MOST give a 1080 by 1080
        // wheel.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            size = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            size = height;
        } else {
            size = Math.min(width, height);
        }
        // Measuring both sides as EXACTLY makes RelativeLayout size this view, and the
        // MATCH_PARENT pan, to the square.
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    /**
     * The arrays and list are shared with the Builder, not copied, so later changes to them show
     * on the pan's next draw. An mTypeNum of 0 or less leaves the pan blank and makes startRotate
     * do nothing.
     */
    public void setConfig(Builder builder) {
        mPanView.mColors = builder.mColors;
        mPanView.mDeses = builder.mDeses;
        mPanView.mIcons = builder.mIcons;
        mPanView.mTypeNum = builder.mTypeNum;
        mPanView.invalidate();
    }

    public void setRotateListener(RotateListener rotateListener) {
        mRotateListener = rotateListener;
    }

    /**
     * Swaps the image of the centre button.
     */
    public void changeButton(int drawableRes) {
        mGoView.setImageResource(drawableRes);
    }

    /**
     * Spins the pan and stops it as described in the class comment.
     *
     * @param pos 1-based rotate target; values above mTypeNum wrap around
     */
    public void startRotate(final int pos) {
        final int num = mPanView.mTypeNum;
        // With no sectors there is no angle to aim at. A spin that is already running is left
        // alone, so repeated taps cannot restart it midway.
        if (num <= 0 || (mAnimator != null && mAnimator.isRunning())) {
            return;
        }
        float sectorAngle = 360f / num;
        // Reducing the current angle modulo 360 keeps the start within one turn of 0 without a
        // visible jump, since 1890 and 90 degrees look the same.
        float from = mPanView.getRotation() % 360;
        // The end angle is absolute, so where the pan comes to rest depends only on pos. Example:
        // 8 sectors of 45 degrees each and pos 3 give 5 * 360 + 2 * 45 = 1890 degrees.
        float to = TURNS * 360 + ((pos - 1) % num) * sectorAngle;
        // Index of the sector under the pointer, kept within 0..num-1 even when (1 - pos) % num is
        // negative. Example: pos 3 of 8 gives ((-2) % 8 + 8) % 8 = 6, and pos 11 also gives 6.
        final int index = ((1 - pos) % num + num) % num;

        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the pan view is rotated, not the whole WheelSurfView, so the centre button
                // and its pointer stay still.
                mPanView.setRotation((float) animation.getAnimatedValue());
                if (mRotateListener != null) {
                    mRotateListener.rotating(animation);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator also calls onAnimationEnd after onAnimationCancel. This flag, new for
            // each spin's listener, stops a cancelled spin from reporting a result.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled || mRotateListener == null) {
                    return;
                }
                String[] deses = mPanView.mDeses;
                // The texts are read when the spin ends, so a setConfig during the spin decides
                // what is reported. A missing or too-short array yields an empty string.
                String des = deses != null && index < deses.length ? deses[index] : "";
                mRotateListener.rotateEnd(pos, des);
            }
        });
        mAnimator.start();
    }

    /**
     * Stops a running spin without reporting rotateEnd.
     */
    public void stopDialAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops frame updates to a view that is off the window, and no rotateEnd
        // is reported for that spin.
        stopDialAnim();
    }

    /**
     * Rotates icon i by i sectors (360 / size degrees each) so that, drawn at its sector, its top
     * faces outward.
     */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> bitmaps) {
        // Returns a new list, which is empty for null or empty input.
        List<Bitmap> rotated = new ArrayList<>();
        if (bitmaps == null || bitmaps.isEmpty()) {
            return rotated;
        }
        float sectorAngle = 360f / bitmaps.size();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            Matrix matrix = new Matrix();
            // Icon i turns by i sectors; for example, 4 icons turn by 0, 90, 180 and 270 degrees.
            // This matches PanView only when the list holds mTypeNum icons, because PanView's size
            // correction uses its own sector angle.
            matrix.setRotate(i * sectorAngle);
            // createBitmap with a rotation returns a bitmap large enough to hold the turned image,
            // which is why PanView scales by |cos| + |sin| when drawing.
            rotated.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return rotated;
    }

    /**
     * Collects the pan settings; build returns this same instance, which setConfig then reads.
     */
    public static class Builder {
        private Integer[] mColors;
        private String[] mDeses;
        private List<Bitmap> mIcons;
        private int mType;
        private int mTypeNum;

        public Builder setmColors(Integer[] colors) {
            mColors = colors;
            return this;
        }

        public Builder setmDeses(String[] deses) {
            mDeses = deses;
            return this;
        }

        public Builder setmIcons(List<Bitmap> icons) {
            mIcons = icons;
            return this;
        }

        /**
         * 1: the pan is drawn from colours, texts and icons (the only kind this view draws).
         */
        public Builder setmType(int type) {
            mType = type;
            return this;
        }

        public Builder setmTypeNum(int typeNum) {
            mTypeNum = typeNum;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /**
     * The rotating pan.
     */
    private static class PanView extends View {

        /**
         * Set only by setConfig and read on each draw.
         */
        private Integer[] mColors;
        private String[] mDeses;
        private List<Bitmap> mIcons;
        private int mTypeNum;

        private final Paint mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF mRect = new RectF();
        private final RectF mTextRect = new RectF();
        private final RectF mIconRect = new RectF();
        private final Path mTextPath = new Path();

        PanView(Context context) {
            super(context);
            mSectorPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int num = mTypeNum;
            // With no sectors there is nothing to divide 360 by, so nothing is drawn.
            if (num <= 0) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The pan fills the largest circle centred in the view; WheelSurfView's square
            // measuring makes that circle span the whole view.
            float radius = Math.min(cx, cy);
            float sectorAngle = 360f / num;
            mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Text runs on a circle at 88% of the radius and icons are centred at 55%. The text
            // size and icon size also scale with the radius, so the layout holds at any view size.
            float textRadius = radius * 0.88f;
            mTextRect.set(cx - textRadius, cy - textRadius, cx + textRadius, cy + textRadius);
            mTextPaint.setTextSize(radius / 10);
            float iconRadius = radius * 0.55f;
            float iconSize = radius / 3.5f;

            for (int i = 0; i < num; i++) {
                // Canvas angles start at 3 o'clock and grow clockwise, so -90 is the top, and
                // shifting back half a sector centres sector 0 under the pointer. Example: with 6
                // sectors of 60 degrees, sector 0 spans -120 to -60 and sector 1 spans -60 to 0.
                float startAngle = -90 - sectorAngle / 2 + i * sectorAngle;
                if (mColors != null && mColors.length > 0) {
                    // Colours repeat when there are fewer of them than sectors: 3 colours on 8
                    // sectors give 0, 1, 2, 0, 1, 2, 0, 1.
                    mSectorPaint.setColor(mColors[i % mColors.length]);
                    canvas.drawArc(mRect, startAngle, sectorAngle, true, mSectorPaint);
                }

                if (mDeses != null && i < mDeses.length && mDeses[i] != null) {
                    // Text along the arc near the rim, centred in the sector
                    mTextPath.reset();
                    mTextPath.addArc(mTextRect, startAngle, sectorAngle);
                    float arcLength = (float) (Math.PI * 2 * textRadius * sectorAngle / 360);
                    // Leaving half of the unused arc length on each side centres the text.
                    // Example: radius 500 and 8 sectors give a text arc of 2 * π * 440 / 8 ≈ 345.6
                    // px, so a 100 px text starts 122.8 px into it.
                    float hOffset = (arcLength - mTextPaint.measureText(mDeses[i])) / 2;
                    // A vertical offset of one text size moves the baseline from the arc toward
                    // the centre, so the letters sit inside the text circle.
                    canvas.drawTextOnPath(mDeses[i], mTextPath, hOffset, mTextPaint.getTextSize(), mTextPaint);
                }

                if (mIcons != null && i < mIcons.size() && mIcons.get(i) != null) {
                    // The icon is already rotated (rotateBitmaps): its bounds grow by |cos| + |sin|
                    Bitmap icon = mIcons.get(i);
                    double rotation = Math.toRadians(i * sectorAngle);
                    // A square turned by angle a needs a bounding box |cos a| + |sin a| times
                    // wider; at 45 degrees that factor is about 1.414.
                    float grow = (float) (Math.abs(Math.cos(rotation)) + Math.abs(Math.sin(rotation)));
                    // This undoes that growth for a square icon, so the picture itself comes out
                    // about iconSize wide whatever its turn. Example: a 100 px square turned 45
                    // degrees becomes about 141 px and is drawn 1.414 * iconSize wide, which
                    // leaves its picture iconSize wide.
                    float scale = iconSize * grow / Math.max(icon.getWidth(), icon.getHeight());
                    // The icon centre lies on the sector's middle line, 55% of the radius out from
                    // the centre; the -90 again puts sector 0 at the top.
                    double centre = Math.toRadians(-90 + i * sectorAngle);
                    float ix = (float) (cx + iconRadius * Math.cos(centre));
                    float iy = (float) (cy + iconRadius * Math.sin(centre));
                    float halfW = icon.getWidth() * scale / 2;
                    float halfH = icon.getHeight() * scale / 2;
                    // The box keeps the bitmap's aspect ratio, and the null source rectangle draws
                    // the whole bitmap into it.
                    mIconRect.set(ix - halfW, iy - halfH, ix + halfW, iy + halfH);
                    canvas.drawBitmap(icon, null, mIconRect, mBitmapPaint);
                }
            }
        }
    }
}
