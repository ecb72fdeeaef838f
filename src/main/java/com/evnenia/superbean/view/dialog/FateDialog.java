/*
 * Shows a full-width dialog with four cards. On construction it fans the cards apart, requests
 * chance data, and loads the returned photo into all four hidden card faces. The first tap on a
 * card swaps that card's back for its face and flips it around the Y axis. It also shrinks and
 * fades the other three cards and fades out the title and close button. State lives in two flags
 * read by the click handler. The network callback and the animations use views looked up in
 * initView, so initView must run before initData.
 */
package com.evnenia.superbean.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnenia.superbean.R;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.praise.BezierPraiseView;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FateDialog extends Dialog implements View.OnClickListener {

  private Context mContext;

  /**
   * Toggled on each card tap that does not dismiss. Together with mIsFanZhuan it decides when a
   * tap closes the dialog.
   */
  private boolean mIsSelect;
  /**
   * Set when a card is flipped and never cleared, so it blocks any second flip.
   */
  private boolean mIsFanZhuan;
  private boolean mIsLottery = true;
  /**
   * ka1 to ka4 are the card backs; each one is hidden when its card is flipped.
   */
  private ImageView ka1;
  private ImageView ka2;
  private ImageView ka3;
  private ImageView ka4;
  private ImageView mTvChanceTitle;
  /**
   * Each mRlChance layout is a clickable card container. The matching mIvChanceSelect image is its
   * face, made visible on flip.
   */
  private RelativeLayout mRlChanceOne;
  private ImageView mIvChanceSelectOne;
  private RelativeLayout mRlChanceTwo;
  private ImageView mIvChanceSelectTwo;
  private RelativeLayout mRlChanceThree;
  private ImageView mIvChanceSelectThree;
  private RelativeLayout mRlChanceFour;
  private ImageView mIvChanceSelectFour;
  private ImageView mCloseMingYun;

  private HttpProxy httpProxy;
  private BezierPraiseView mBezierPraiseView;

  public FateDialog(@NonNull Context context) {
    super(context, R.style.dialog);
    mContext = context;
    // Must come before initView, because findViewById resolves against this content view.
    setContentView(R.layout.layout_fate_dialog);
    // Created before initData, which uses it right away.
    httpProxy = new HttpProxy();
    initView();
    initData();
  }

  private void initView() {
    Display d = getWindow().getWindowManager().getDefaultDisplay(); //获取屏幕宽、高
    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
    p.width = d.getWidth(); //宽度设置为屏幕
    getWindow().setAttributes(p);     //设置生效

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

    // Runs as soon as the views are found, so the fan-out starts at construction, not when show is
    // called.
    beginAnimator();

    mRlChanceOne.setOnClickListener(this);
    mRlChanceTwo.setOnClickListener(this);
    mRlChanceThree.setOnClickListener(this);
    mRlChanceFour.setOnClickListener(this);
    mCloseMingYun.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  private void initData() {
    // The response is parsed in two steps. The top-level object's "data" field is read as text,
    // then parsed again as its own JSON object.
    httpProxy.getChanceData(19, false, new ResponsStringData() {
      @Override
      public void success(String response) {
        LogUtils.e(response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          // For input {"data":"{\"photo\":\"/a.png\",\"type\":9}"}, data becomes the inner text,
          // photo becomes "/a.png" and type becomes 9.
          String data = jsonObject.getString("data");
          JSONObject dataObject = new JSONObject(data);
          String photo = dataObject.getString("photo");
          int type = dataObject.getInt("type");
          if (type == 9) {
            mIsLottery = true;
          }
          //展示后台定义的图片
          GlideUtils.setNetCardImage(mContext, "http://cards.example" + photo, mIvChanceSelectOne);
          GlideUtils.setNetCardImage(mContext, "http://cards.example" + photo, mIvChanceSelectTwo);
          GlideUtils.setNetCardImage(mContext, "http://cards.example" + photo,
                  mIvChanceSelectThree);
          GlideUtils.setNetCardImage(mContext, "http://cards.example" + photo, mIvChanceSelectFour);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void failure(int code, String msg) {
        // A toast is always shown. Only codes 257 and 258 close the dialog; any other code leaves
        // the cards open for tapping.
        Utils.showToast(msg);
        if (code == 257 || code == 258) {
          dismiss();
        }
      }
    });
  }


  /**
   * Rotates the tapped card around its vertical axis through four keyframes over 2000 ms. The
   * keyframes are evenly spaced, so each leg (0 to 90, 90 to 150, 150 to 180) takes a third of the
   * run, and the turn slows as it nears 180.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void startKaAnimator(RelativeLayout view) {
    LogUtils.e("哈哈哈哈");
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "rotationY", 0, 90, 150, 180);
    AnimatorSet animatorSet2 = new AnimatorSet();
    animatorSet2.playTogether(animator2);
    animatorSet2.setDuration(2000);
    animatorSet2.start();
  }

  private void beginAnimator() {
    // Outer cards move 390 px over 1500 ms, and inner cards move 130 px over 1800 ms. Pairs move
    // in opposite directions, so the offsets end at -390, -130, +130 and +390. The values are raw
    // pixels and are not scaled by screen density.
    ObjectAnimator anim = ObjectAnimator.ofFloat(mRlChanceFour, "translationX", 0f, 390f);
    anim.setDuration(1500);
    anim.start();
    ObjectAnimator anim2 = ObjectAnimator.ofFloat(mRlChanceThree, "translationX", 0f, 130f);
    anim2.setDuration(1800);
    anim2.start();
    ObjectAnimator anim3 = ObjectAnimator.ofFloat(mRlChanceTwo, "translationX", 0f, -130f);
    anim3.setDuration(1800);
    anim3.start();
    ObjectAnimator anim4 = ObjectAnimator.ofFloat(mRlChanceOne, "translationX", 0f, -390f);
    anim4.setDuration(1500);
    anim4.start();
  }


  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onClick(View view) {
    // The first tap on a card sets both mIsSelect and mIsFanZhuan and flips that card; the next
    // tap on a card closes the dialog.
    if (mIsSelect && mIsFanZhuan) {
      dismiss();
    } else {
      // On the first tap this goes from false to true. The flip below also sets mIsFanZhuan, so
      // the next card tap takes the dismiss branch.
      mIsSelect = !mIsSelect;
      switch (view.getId()) {
        case R.id.rl_chance_one:
          // mIsFanZhuan is never reset, so only the first card tapped is ever flipped.
          if (!mIsFanZhuan) {
            mIsFanZhuan = true;
            ka1.setVisibility(View.GONE);
            mIvChanceSelectOne.setVisibility(View.VISIBLE);
            // Receives the three cards that were not tapped. Their order does not matter, since
            // disAnim animates all three the same way.
            disAnim(mRlChanceTwo, mRlChanceThree, mRlChanceFour);
            // The cast holds because this listener is only attached to the four RelativeLayout
            // cards.
            startKaAnimator((RelativeLayout) view);
          }
          break;
        case R.id.rl_chance_two:
          if (!mIsFanZhuan) {
            mIsFanZhuan = true;
            ka2.setVisibility(View.GONE);
            mIvChanceSelectTwo.setVisibility(View.VISIBLE);
            disAnim(mRlChanceOne, mRlChanceThree, mRlChanceFour);
            startKaAnimator((RelativeLayout) view);
          }
          break;
        case R.id.rl_chance_three:
          if (!mIsFanZhuan) {
            mIsFanZhuan = true;
            ka3.setVisibility(View.GONE);
            mIvChanceSelectThree.setVisibility(View.VISIBLE);
            disAnim(mRlChanceTwo, mRlChanceOne, mRlChanceFour);
            startKaAnimator((RelativeLayout) view);
          }
          break;
        case R.id.rl_chance_four:
          if (!mIsFanZhuan) {
            mIsFanZhuan = true;
            ka4.setVisibility(View.GONE);
            mIvChanceSelectFour.setVisibility(View.VISIBLE);
            disAnim(mRlChanceTwo, mRlChanceThree, mRlChanceOne);
            startKaAnimator((RelativeLayout) view);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Scales each of the three views to zero on both axes and fades them out over 1000 ms, all at
   * once. In parallel, the title and close button fade over 500 ms.
   */
  private void disAnim(RelativeLayout ll1, RelativeLayout ll2, RelativeLayout ll3) {
    LogUtils.e("哈哈哈哈");
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll1, "scaleX", 1f, 0f);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll1, "scaleY", 1f, 0f);
    ObjectAnimator animator3 = ObjectAnimator.ofFloat(ll1, "alpha", 1f, 0f);

    final AnimatorSet animatorSet1 = new AnimatorSet();
    animatorSet1.playTogether(animator1, animator2, animator3);
    animatorSet1.setDuration(1000);
    ObjectAnimator animator4 = ObjectAnimator.ofFloat(ll2, "scaleX", 1f, 0f);
    ObjectAnimator animator5 = ObjectAnimator.ofFloat(ll2, "scaleY", 1f, 0f);
    ObjectAnimator animator6 = ObjectAnimator.ofFloat(ll2, "alpha", 1f, 0f);
    final AnimatorSet animatorSet2 = new AnimatorSet();
    animatorSet2.playTogether(animator4, animator5, animator6);
    animatorSet2.setDuration(1000);
    ObjectAnimator animator7 = ObjectAnimator.ofFloat(ll3, "scaleX", 1f, 0f);
    ObjectAnimator animator8 = ObjectAnimator.ofFloat(ll3, "scaleY", 1f, 0f);
    ObjectAnimator animator9 = ObjectAnimator.ofFloat(ll3, "alpha", 1f, 0f);
    final AnimatorSet animatorSet3 = new AnimatorSet();
    animatorSet3.playTogether(animator7, animator8, animator9);
    animatorSet3.setDuration(1000);

    AnimatorSet animatorSet4 = new AnimatorSet();
    // The outer set has no duration of its own, so each inner set keeps its 1000 ms.
    animatorSet4.playTogether(animatorSet1, animatorSet2, animatorSet3);
    animatorSet4.start();
    ObjectAnimator anim5 = ObjectAnimator.ofFloat(mTvChanceTitle, "alpha", 1f, 0f);
    ObjectAnimator anim6 = ObjectAnimator.ofFloat(mCloseMingYun, "alpha", 1f, 0f);
    AnimatorSet b = new AnimatorSet();
    b.playTogether(anim5, anim6);
    b.setDuration(500);
    b.start();
    // Attaching the listener after start still catches the end, because the animation advances on
    // later frames.
    b.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Setting GONE after the fade removes the close button from layout and touch. After that,
        // only a card tap can dismiss the dialog.
        mTvChanceTitle.setVisibility(View.GONE);
        mCloseMingYun.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
  }



}
