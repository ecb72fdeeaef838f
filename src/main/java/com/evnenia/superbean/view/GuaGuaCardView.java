package com.evnenia.superbean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card. The up layer is copied into an offscreen bitmap that the finger erases; the down
 * layer is drawn beneath it until {@link #setStart()}, after which erased parts show whatever lies
 * under this view (the prize photo).
 * <p>
 * Order of use: {@link #setStarting()} enables touches; the first touch-down reports
 * {@link OnStartListener#onStart()}; nothing is erased until {@link #setStart()};
 * {@link OnCompleteListener#onComplete()} is reported once when at least half is erased;
 * {@link #again()} resets the card for another round.
 */
public class GuaGuaCardView extends View {

    /**
     * Completion needs half of the sampled points to be cleared.
     */
    private static final float COMPLETE_PERCENT = 0.5f;
    /**
     * Every 8th pixel in both directions: a 720x720 card samples 8100 points instead of 518400.
     */
    private static final int SAMPLE_STEP = 8;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Rect mViewRect = new Rect();

    private Bitmap mDownBitmap;
    private Bitmap mUpBitmap;
    private Bitmap mScratchBitmap;
    private Canvas mScratchCanvas;

    private boolean mEnabled;       // setStarting() was called
    private boolean mStarted;       // onStart reported for this round
    private boolean mCanScratch;    // setStart() was called: erasing allowed
    private boolean mCompleted;     // onComplete reported for this round
    private boolean mPathStarted;

    private OnStartListener mOnStartListener;
    private OnCompleteListener mOnCompleteListener;

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public GuaGuaCardView(Context context) {
        this(context, null);
    }

    public GuaGuaCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes stroked pixels fully transparent in the scratch bitmap.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        // A 30 dp wide finger stroke.
        mErasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setDownLayer(int resId) {
        mDownBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setUpLayer(int resId) {
        mUpBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // The scratch bitmap is redrawn in full, undoing any erasing so far.
        resetScratchLayer();
    }

    /**
     * Enables touches on the card.
     */
    public void setStarting() {
        // again() never resets this, so the card stays enabled across rounds.
        mEnabled = true;
    }

    /**
     * The prize is in place under the card: scratching now erases and reveals it.
     */
    public void setStart() {
        // The down layer stops being drawn from here on, so cleared areas show what lies under
        // this view.
        mCanScratch = true;
        invalidate();
    }

    /**
     * Covers the card again for another round; the next touch-down reports onStart again.
     */
    public void again() {
        // mEnabled is left as it is, so touches stay enabled for the next round.
        mStarted = false;
        mCanScratch = false;
        mCompleted = false;
        mPathStarted = false;
        mPath.reset();
        resetScratchLayer();
    }

    public void setOnStartListener(OnStartListener listener) {
        mOnStartListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both layers are stretched into this rect, the full size of the view.
        mViewRect.set(0, 0, w, h);
        resetScratchLayer();
    }

    // Redraws the whole up layer into the offscreen bitmap
    private void resetScratchLayer() {
        int w = getWidth();
        int h = getHeight();
        // There is no size before layout; onSizeChanged calls this again once one exists.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The bitmap is reused while the size is unchanged.
        if (mScratchBitmap == null || mScratchBitmap.getWidth() != w || mScratchBitmap.getHeight() != h) {
            mScratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mScratchCanvas = new Canvas(mScratchBitmap);
        }
        // Cleared first so transparent parts of the up layer do not keep old pixels.
        mScratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mUpBitmap != null) {
            mScratchCanvas.drawBitmap(mUpBitmap, null, mViewRect, mBitmapPaint);
        } else {
            // A plain grey cover when no up layer is set.
            mScratchCanvas.drawColor(Color.GRAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCanScratch && mDownBitmap != null) {
            canvas.drawBitmap(mDownBitmap, null, mViewRect, mBitmapPaint);
        }
        if (mScratchBitmap != null) {
            canvas.drawBitmap(mScratchBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once complete, touches are not consumed and pass to views beneath.
        if (!mEnabled || mCompleted) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!mStarted) {
                    mStarted = true;
                    if (mOnStartListener != null) {
                        mOnStartListener.onStart();
                    }
                }
                // Each touch-down starts a new stroke. The whole stroke so far is redrawn on every
                // move, and clearing pixels that are already clear changes nothing.
                mPath.reset();
                mPathStarted = false;
                scratchTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratchTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scratchTo(x, y);
                // Completion is checked only when the finger lifts, not during moves.
                checkComplete();
                break;
            default:
                break;
        }
        return true;
    }

    private void scratchTo(float x, float y) {
        // Before setStart() the finger moves without erasing
        if (!mCanScratch || mScratchCanvas == null) {
            return;
        }
        if (!mPathStarted) {
            mPath.moveTo(x, y);
            // A lone moveTo draws nothing, so this tiny segment lets a tap without movement still
            // clear a round dot.
            mPath.lineTo(x + 0.1f, y);
            mPathStarted = true;
        } else {
            mPath.lineTo(x, y);
        }
        mScratchCanvas.drawPath(mPath, mErasePaint);
        invalidate();
    }

    private void checkComplete() {
        if (mCompleted || !mCanScratch || mScratchBitmap == null) {
            return;
        }
        int w = mScratchBitmap.getWidth();
        int h = mScratchBitmap.getHeight();
        int total = 0;
        int cleared = 0;
        for (int y = 0; y < h; y += SAMPLE_STEP) {
            for (int x = 0; x < w; x += SAMPLE_STEP) {
                total++;
                // Parts of the up layer that were already transparent count as cleared.
                if (Color.alpha(mScratchBitmap.getPixel(x, y)) == 0) {
                    cleared++;
                }
            }
        }
        // Example: 8100 samples need 4050 cleared.
        if (total > 0 && cleared >= total * COMPLETE_PERCENT) {
            // Set before the callback so further touches stop at once; again() clears it.
            mCompleted = true;
            // Reveal the rest of the prize
            mScratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onComplete();
            }
        }
    }
}
