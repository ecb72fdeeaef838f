/*
 * Shows four face-down cards that slide apart when the dialog opens, lets the user pick one once
 * the spread ends, then asks the server for a result, loads its image and flips the picked card to
 * show it while the other three shrink away. Control runs from the constructor through initView
 * and beginAnimator, then from onClick to initData, the HTTP callback, the Glide target, and
 * finally disAnim and startKaAnimator. Three flags gate the flow: mIsSelect turns on when the
 * spread ends, mIsFanZhuan marks a pick in progress or done, and mIsFanZhuanOver marks the end of
 * the flip. Once the last two are both true, tapping any card closes the dialog.
 */
package com.evnenia.superbean.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.praise.BezierPraiseView;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.ScreenUtils;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二套命运选择页面的dialog
 */

public class FateTwoDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Parsed with Long.parseLong when a card is picked, so it must hold a decimal whole number
     * that fits in a long.
     */
    private String mWorth;
    private RelativeLayout mRlChanceOne;
    private ImageView mIvChanceSelectOne;
    private RelativeLayout mRlChanceFour;
    private ImageView mIvChanceSelectFour;
    private ImageView mTvChanceTitle;
    /**
     * Turns true only when card two's spread animation ends; until then onClick ignores every card
     * tap.
     */
    private boolean mIsSelect;
    /**
     * Set on the first pick and cleared only when the request or the JSON parsing fails, so at
     * most one card is revealed while a request is pending or after a reveal.
     */
    private boolean mIsFanZhuan;
    /**
     * Set when the flip animation ends; together with mIsFanZhuan it makes the next card tap
     * dismiss the dialog.
     */
    private boolean mIsFanZhuanOver;
    private RelativeLayout mRlChanceTwo;
    private ImageView mIvChanceSelectTwo;
    private RelativeLayout mRlChanceThree;
    private ImageView mIvChanceSelectThree;
    private ImageView mCloseMingYun;
    private BezierPraiseView mBezierPraiseView;
    private HttpProxy httpProxy;
    /**
     * Loading dialog shown while a result is fetched; it is dismissed in onResourceReady, in the
     * JSON error branch and in failure.
     */
    private Dialog mDialog;
    /**
     * Set when the response type is 9 and never cleared; startKaAnimator reads it to decide
     * whether to run the BezierPraiseView burst.
     */
    private boolean mIsLottery;

    /**
     * The layout must be set before initView, because every findViewById there reads it; num only
     * selects which set of card-back images is shown.
     */
    public FateTwoDialog(@NonNull Context mContext, String worth, int num) {
        super(mContext, R.style.dialog);
        this.mContext = mContext;
        this.mWorth = worth;
        setContentView(R.layout.layout_fate_two_dialog);
        mDialog = DialogUtils.createLoadingDialog(mContext, "");
        httpProxy = new HttpProxy();
        initView(num);
    }

    /**
     * Card-back images; on reveal the picked card's back is set to GONE and its matching select
     * image is made visible in its place.
     */
    private ImageView ka1, ka2, ka3, ka4;

    /**
     * Widens the window to the full display width, binds all views and starts the spread before
     * the listeners are attached; taps during the spread still reach onClick but are dropped there
     * until mIsSelect is set.
     */
    private void initView(int num) {
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        ka1 = (ImageView) findViewById(R.id.ka_1);
        ka2 = (ImageView) findViewById(R.id.ka_2);
        ka3 = (ImageView) findViewById(R.id.ka_3);
        ka4 = (ImageView) findViewById(R.id.ka_4);
        mTvChanceTitle = (ImageView) findViewById(R.id.tv_chance_title);
        mRlChanceOne = (RelativeLayout) findViewById(R.id.rl_chance_one);
        mIvChanceSelectOne = (ImageView) findViewById(R.id.iv_chance_select_one);
        mRlChanceTwo = (RelativeLayout) findViewById(R.id.rl_chance_two);
        mIvChanceSelectTwo = (ImageView) findViewById(R.id.iv_chance_select_two);
        mRlChanceThree = (RelativeLayout) findViewById(R.id.rl_chance_three);
        mIvChanceSelectThree = (ImageView) findViewById(R.id.iv_chance_select_three);
        mRlChanceFour = (RelativeLayout) findViewById(R.id.rl_chance_four);
        mIvChanceSelectFour = (ImageView) findViewById(R.id.iv_chance_select_four);
        mCloseMingYun = (ImageView) findViewById(R.id.mCloseMingYun);
        mBezierPraiseView = (BezierPraiseView) findViewById(R.id.bezierPraiseView);
        beginAnimator();
        mRlChanceOne.setOnClickListener(this);
        mRlChanceTwo.setOnClickListener(this);
        mRlChanceThree.setOnClickListener(this);
        mRlChanceFour.setOnClickListener(this);
        mCloseMingYun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only num 1 gives the mingyun backs; any other value, for example 0 or 2, gives the jihui
        // backs.
        if (num == 1)
        {
            ka1.setImageResource(R.mipmap.mingyun_a);
            ka2.setImageResource(R.mipmap.mingyun_b);
            ka3.setImageResource(R.mipmap.mingyun_c);
            ka4.setImageResource(R.mipmap.mingyun_d);
        } else {
            ka1.setImageResource(R.mipmap.jihui_a);
            ka2.setImageResource(R.mipmap.jihui_b);
            ka3.setImageResource(R.mipmap.jihui_c);
            ka4.setImageResource(R.mipmap.jihui_d);

        }

    }

    /**
     * Shows the loading dialog and requests a result for mWorth. The response's top-level "data"
     * field is read as a string and parsed again, and it must contain "photo" and "type". num (1
     * to 4) tells the image callback which card slot to fill.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initData(final RelativeLayout view, final int num) {
        mDialog.show();
        long longWorth = Long.parseLong(mWorth);
        httpProxy.getChanceData(longWorth, false, new ResponsStringData() {
            @Override
            public void success(String responseInfo) {
                LogUtils.e(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    String data = jsonObject.getString("data");
                    JSONObject json = new JSONObject(data);
                    String photo = json.getString("photo");
                    int type = json.getInt("type");
                    // Only type 9 turns on the lottery burst for the flip; other types just reveal
                    // the image.
                    if (type == 9) {
                        mIsLottery = true;
                    }
                    // The error and placeholder images are both set. A failed image load hands the
                    // error image to onLoadFailed, which passes its bitmap on here, so the flip
                    // still runs and the loading dialog is still dismissed.
                    Glide.with(mContext).load("http://cdn.example" + photo).asBitmap().placeholder(R.mipmap.mingyun_a).error(R.mipmap.mingyun_a).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // num selects which select image receives the bitmap and which three
                            // other layouts go to disAnim; for example, num 3 fills
                            // mIvChanceSelectThree, hides ka3, fades cards two, one and four, and
                            // flips view.
                            mDialog.dismiss();
                            if (num == 1) {
                                mIvChanceSelectOne.setImageBitmap(bitmap);
                                ka1.setVisibility(View.GONE);
                                mIvChanceSelectOne.setVisibility(View.VISIBLE);
                                disAnim(mRlChanceTwo, mRlChanceThree, mRlChanceFour);
                                startKaAnimator(view);

                            } else if (num == 2) {
                                mIvChanceSelectTwo.setImageBitmap(bitmap);
                                ka2.setVisibility(View.GONE);
                                mIvChanceSelectTwo.setVisibility(View.VISIBLE);
                                disAnim(mRlChanceOne, mRlChanceThree, mRlChanceFour);
                                startKaAnimator(view);
                            } else if (num == 3) {
                                mIvChanceSelectThree.setImageBitmap(bitmap);
                                ka3.setVisibility(View.GONE);
                                mIvChanceSelectThree.setVisibility(View.VISIBLE);
                                disAnim(mRlChanceTwo, mRlChanceOne, mRlChanceFour);
                                startKaAnimator(view);
                            } else if (num == 4) {
                                mIvChanceSelectFour.setImageBitmap(bitmap);
                                ka4.setVisibility(View.GONE);
                                mIvChanceSelectFour.setVisibility(View.VISIBLE);
                                disAnim(mRlChanceTwo, mRlChanceThree, mRlChanceOne);
                                startKaAnimator(view);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The cast requires the error resource to decode to a BitmapDrawable;
                            // the bitmap then follows the same reveal path as a successful load.
                            onResourceReady(((BitmapDrawable) errorDrawable).getBitmap(), null);
                        }
                    });

                } catch (JSONException e) {
                    // Missing keys or malformed JSON end here: the loading dialog closes, a
                    // service-error toast is shown and mIsFanZhuan is cleared so another card can
                    // be picked.
                    e.printStackTrace();
                    mDialog.dismiss();
                    Utils.showToast(mContext.getText(R.string.service_error).toString());
                    mIsFanZhuan = false;
                }

            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                Utils.showToast(errorMessage);
                // The loading dialog closes and another card can be picked. Only error codes 257
                // and 258 also close this dialog and post event type 2.
                mDialog.dismiss();
                mIsFanZhuan = false;
                if (errorCode == 257 || errorCode == 258){
                    MsgEvent msg = new MsgEvent();
                    msg.setType(2);
                    EventBus.getDefault().post(msg);
                    dismiss();
                }
            }
        });

    }

    /**
     * Flips the picked card: over 2000 ms at linear speed it grows from 1x to 2.3x and spins about
     * its Y axis. A single-value translationX animator runs from the card's current offset (±130
     * or ±390 from the spread) to 0, so the card also moves back to the centre.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startKaAnimator(RelativeLayout layout) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout, "scaleX", 1.0f, 2.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout, "scaleY", 1.0f, 2.3f);
        // The six values split the 2000 ms into five 400 ms segments of 90, 60, 80, 70 and 59.9
        // degrees, so the spin speed changes from one segment to the next.
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(layout, "rotationY", 0.0f, 90f, 150f, 230f, 300f, 359.9f);
        ObjectAnimator translationXO = ObjectAnimator.ofFloat(layout, "translationX", 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, rotationY, translationXO);
        animatorSet.setDuration(2000);
        animatorSet.setInterpolator(new LinearInterpolator());
        // The pivot is set to the layout's centre before start, so the scale and spin stay centred
        // on the card rather than on its top-left corner.
        layout.setPivotX(layout.getWidth() / 2);
        layout.setPivotY(layout.getHeight() / 2);
        animatorSet.start();
        // The listener is added after start(), but the animation ends 2000 ms later, so
        // onAnimationEnd still fires and sets mIsFanZhuanOver.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsFanZhuanOver = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // For a lottery result the burst is sized to the whole screen.
        if (mIsLottery) {
            int width = ScreenUtils.getScreenWidth(mContext);
            int height = ScreenUtils.getScreenHeight(mContext);
            mBezierPraiseView.setVisibility(View.VISIBLE);
            mBezierPraiseView.startAnim(width, height);
        }
        // Event type 4 is posted as soon as the flip starts, not when it ends.
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(4);
        EventBus.getDefault().post(msgEvent);

    }

    /**
     * 拉出来动画
     */
    private void beginAnimator() {
        // Spreads the cards apart: the outer cards move ±390 px over 1500 ms and the inner cards
        // move ±130 px over 1800 ms, mirrored left and right. The inner ones finish last.
        ObjectAnimator rlChanceFour = ObjectAnimator.ofFloat(mRlChanceFour, "translationX", 0f, 390f).setDuration(1500);
        rlChanceFour.start();
        ObjectAnimator rlChanceThree = ObjectAnimator.ofFloat(mRlChanceThree, "translationX", 0f, 130f).setDuration(1800);
        rlChanceThree.start();
        ObjectAnimator rlChanceTwo = ObjectAnimator.ofFloat(mRlChanceTwo, "translationX", 0f, -130f);
        rlChanceTwo.setDuration(1800);
        rlChanceTwo.start();
        ObjectAnimator rlChanceOne = ObjectAnimator.ofFloat(mRlChanceOne, "translationX", 0f, -390f).setDuration(1500);
        rlChanceOne.start();
        // Only card two's animator has a listener. It is one of the two 1800 ms animators, which
        // finish last, so mIsSelect turns on only after the whole spread has ended.
        rlChanceTwo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsSelect = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Taps during the spread do nothing. After a finished reveal, any card tap dismisses. During a
     * request or flip the switch runs, but each case's mIsFanZhuan check makes it do nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        if (!mIsSelect)
            return;
        if (mIsFanZhuanOver && mIsFanZhuan) {
            dismiss();
        } else {
            // Each case sets mIsFanZhuan before calling initData, so a quick second tap cannot
            // start a second request; the number passed (1 to 4) matches the tapped layout.
            switch (v.getId()) {
                case R.id.rl_chance_one:
                    if (!mIsFanZhuan) {
                        mIsFanZhuan = true;
                        initData((RelativeLayout) v, 1);
                    }
                    break;


                case R.id.rl_chance_two:
                    if (!mIsFanZhuan) {
                        mIsFanZhuan = true;
                        initData((RelativeLayout) v, 2);
                    }
                    break;

                case R.id.rl_chance_three:
                    if (!mIsFanZhuan){
                        mIsFanZhuan = true;
                        initData((RelativeLayout) v,3);
                    }
                    break;

                case R.id.rl_chance_four:
                    if (!mIsFanZhuan) {
                        mIsFanZhuan = true;
                        initData((RelativeLayout) v, 4);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shrinks the three given layouts to scale 0 and fades them out together over 1000 ms.
     * Separately, it fades the title and close button over 500 ms.
     */
    private void disAnim(final RelativeLayout letv1, final RelativeLayout letv2, final RelativeLayout letv3) {
        ObjectAnimator scaleXO1 = ObjectAnimator.ofFloat(letv1, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYO1 = ObjectAnimator.ofFloat(letv1, "scaleY", 1.0f, 0.0f);
        ObjectAnimator alphaO1 = ObjectAnimator.ofFloat(letv1, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(scaleXO1, scaleYO1, alphaO1);
        animatorSet1.setDuration(1000);
        ObjectAnimator scaleXO2 = ObjectAnimator.ofFloat(letv2, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYO2 = ObjectAnimator.ofFloat(letv2, "scaleY", 1.0f, 0.0f);
        ObjectAnimator alphaO2 = ObjectAnimator.ofFloat(letv2, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(scaleXO2, scaleYO2, alphaO2);
        animatorSet2.setDuration(1000);
        ObjectAnimator scaleXO3 = ObjectAnimator.ofFloat(letv3, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYO3 = ObjectAnimator.ofFloat(letv3, "scaleY", 1.0f, 0.0f);
        ObjectAnimator alphaO3 = ObjectAnimator.ofFloat(letv3, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(scaleXO3, scaleYO3, alphaO3);
        animatorSet3.setDuration(1000);
        // The outer set only runs the three inner sets at once; each inner set keeps its own 1000
        // ms duration.
        AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(animatorSet1, animatorSet2, animatorSet3);
        animatorSet4.start();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mTvChanceTitle, "alpha", 1.0f, 0.0f);
        ObjectAnimator closeAlpah = ObjectAnimator.ofFloat(mCloseMingYun, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet5 = new AnimatorSet();
        animatorSet5.playTogether(alpha, closeAlpah);
        animatorSet5.setDuration(500);
        animatorSet5.start();
        animatorSet5.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // A view at alpha 0 can still be tapped, so the title and close button are set to GONE
            // once the fade ends, and closing then goes only through the card-tap path in onClick.
            @Override
            public void onAnimationEnd(Animator animation) {
                mTvChanceTitle.setVisibility(View.GONE);
                mCloseMingYun.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
