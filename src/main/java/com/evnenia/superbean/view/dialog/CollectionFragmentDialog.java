/*
 * Shows a set of numbered pieces loaded from a server, lets the user merge two of them through a
 * server call, and runs a countdown of the time left. The constructor builds the views and calls
 * initData, whose reply sorts the list, rebuilds the adapter, shows each owned piece in one of
 * nine slots and starts the countdown. Opening the compose panel plays the GranzortView animation,
 * then a fade whose end sets mIsHecheng, which gates every compose tap. List taps fly a copy into
 * the left, then the right slot; confirm sends both goods ids, plays the merge animation and, on
 * the next confirm, reloads and plays it backwards. A background thread sends a message each
 * second to CountDownHandler, which lowers the day, hour, minute and second fields on the
 * handler's thread.
 */
package com.evnenia.superbean.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evnenia.superbean.Bean.DebrisBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.CollectionAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.AnimationUtils;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.GranzortView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns all selection state for composing; the fields below change together in the slot, item and
 * confirm click handlers, so a change to one flag usually needs the matching change in the others.
 */
public class CollectionFragmentDialog extends Dialog {

    /**
     * composeNumber reaches this value when both slots are taken; item taps are ignored and
     * confirm sends the request only at this count.
     */
    public static final int MAX_IMG = 2;
    /**
     * composeNumber equals this right after the first pick, which sends that pick to the left
     * slot.
     */
    public static final int ONE_IMG = 1;
    private RecyclerView mCollectionDialogRecyclerView;
    private Context context;
    private ImageView mCloseDialogBtn;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mCollectionGet;
    private TextView mHeChengFragment;
    private ImageView mFragment1;
    private ImageView mFragment2;
    private ImageView mFragment3;
    private ImageView mFragment4;
    private ImageView mFragment5;
    private ImageView mFragment6;
    private ImageView mFragment7;
    private ImageView mFragment8;
    private ImageView mFragment9;

    private CollectionAdapter collectionAdapter;
    /**
     * Holds the server list after initData, sorted in place by setDebresData; every stored
     * position indexes into it, and its counts are changed locally, minus one per pick and plus
     * one per slot cleared, until the next reload.
     */
    private List<DebrisBean.DataBean.DebrisListBean> mDebrisBean;
    private ImageView mCollectionRule;
    private TextView mCollectionTitle;
    private TextView mTvActivityTime;
    private LinearLayout mLlActivityTime;
    private long mDay;
    private long mHour;
    private long mMin;
    private long mSecond;
    private FrameLayout mFlDebridShow;
    private FrameLayout mFlDebrisCompound;
    private ImageView mIvCompoundBg;
    private GranzortView granzortView;
    private TextView mConfirmHeChengFragment;
    private ImageView mIvFragmentbg;
    private static final int COMPOSE_ONE = 1;
    private static final int COMPOSE_TWO = 2;
    private ImageView iv_hecheng_zuokuang;
    private ImageView iv_hecheng_youkuang;
    private LinearLayout ll_bottom;
    private LinearLayout ll_hecheng_douexplain;
    private ImageView iv_hechengkuang;
    private TextView mTvHechengDounum;
    private TextView mTvHechengDou;
    private RelativeLayout rl_hecheng_rt;
    private RelativeLayout rl_hechengkuang;
    private DebrisBean mAllDebrisBean;
    /**
     * showFragment adds the zero-based slot index, piece number minus one, for each piece the user
     * holds.
     */
    private Set<Integer> fragmentSet = new HashSet<>();
    /**
     * Set once the compose panel opens; it makes the rule button show the COMPOSE_TWO rules
     * instead of COMPOSE_ONE.
     */
    private boolean mIsHechengRule;
    /**
     * Loop flag of CountDownThread; it is checked once per tick.
     */
    private boolean isRun = true;
    /**
     * One animation shared by the three compose views; its end listener is what turns on
     * mIsHecheng.
     */
    private Animation malphaAnimation = new AlphaAnimation(0.1f, 1.0f);
    /**
     * Last list position checked by checkFragmentNumber; -1 means none, so the next tap reloads
     * the count from the list.
     */
    private int mSelectPosition = -1;
    /**
     * Copies of mSelectPosition still free to pick, lowered on each repeat tap and raised again
     * when a slot holding that position is cleared.
     */
    private int mSelectPositionNum;
    /**
     * Number of slots taken, from 0 to MAX_IMG; raised at tap time, before the flying image lands.
     */
    private int composeNumber;
    private boolean mOneSelect;//是否选择了第一片碎片
    private boolean mTwoSelect;//是否选择了第二片碎片
    private int mOneSelectPos;//第一个选择的碎片的位置
    /**
     * List position shown in the right slot, used to give its count back when that slot is
     * cleared.
     */
    private int mTwoSelectPos;
    private HttpProxy httpProxy;
    /**
     * Goods ids in pick order; getHechengData sends the first two.
     */
    private ArrayList<Integer> mSelectDebrisId = new ArrayList<>();
    /**
     * True once a merge result is shown; the next confirm then resets the selection and reloads
     * instead of sending a request.
     */
    private boolean mIsLingQu;
    /**
     * Gate for item taps and confirm; cleared while a request runs and set by the fade end, a
     * failure, or the end of the result animation.
     */
    private boolean mIsHecheng;
    /**
     * Replaced on every initData call; the tick thread reads this field each time, so ticks go to
     * the newest handler.
     */
    private CountDownHandler mCountDownHandler;
    private CountDownThread mCountDownThread;

    /**
     * setContentView must come before initView, whose findViewById calls need the layout, and
     * initView before initData, whose reply uses those views and the adapter.
     */
    public CollectionFragmentDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_collection_fragmenttwo_dialog);
        this.context = context;
        httpProxy = new HttpProxy();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown again after a dismiss: the countdown goes on, in its thread if that is still
        // running, else in a new one.
        isRun = true;
        // startRun builds a thread only when the field is null, so a thread that already ended is
        // dropped first.
        if (mCountDownThread != null && !mCountDownThread.isAlive()) {
            mCountDownThread = null;
            startRun();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown thread ends within a second, so it no longer holds the dismissed dialog.
        isRun = false;
    }

    private void initView() {
        rl_hecheng_rt = (RelativeLayout) findViewById(R.id.rl_hecheng_rt);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mCollectionDialogRecyclerView = (RecyclerView) findViewById(R.id.mCollectionDialogRecyclerView);
        iv_hecheng_zuokuang = (ImageView) findViewById(R.id.iv_hecheng_zuokuang);
        iv_hecheng_youkuang = (ImageView) findViewById(R.id.iv_hecheng_youkuang);
        iv_hechengkuang = (ImageView) findViewById(R.id.iv_hechengkuang);
        rl_hechengkuang = (RelativeLayout) findViewById(R.id.rl_hechengkuang);


        // mDebrisBean is still null here; setDebresData installs a new adapter once the list
        // arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCollectionDialogRecyclerView.setLayoutManager(linearLayoutManager);
        collectionAdapter = new CollectionAdapter(context, R.layout.layout_collection_item, mDebrisBean);
        mCollectionDialogRecyclerView.setAdapter(collectionAdapter);

        mCloseDialogBtn = (ImageView) findViewById(R.id.mCloseDialogBtn);
        mLeftBtn = (ImageView) findViewById(R.id.mLeftBtn);
        mRightBtn = (ImageView) findViewById(R.id.mRightBtn);
        mCollectionGet = (TextView) findViewById(R.id.mCollectionGet);
        mHeChengFragment = (TextView) findViewById(R.id.mHeChengFragment);
        mFlDebridShow = (FrameLayout) findViewById(R.id.fl_debris_show);
        mFlDebrisCompound = (FrameLayout) findViewById(R.id.fl_debris_compound);
        mLlActivityTime = (LinearLayout) findViewById(R.id.ll_activity_time);
        mIvCompoundBg = (ImageView) findViewById(R.id.iv_compound_bg);
        granzortView = (GranzortView) findViewById(R.id.granzortView);
        mConfirmHeChengFragment = (TextView) findViewById(R.id.mConfirmHeChengFragment);
        mIvFragmentbg = (ImageView) findViewById(R.id.iv_fragmentbg);

        // dismiss triggers onStop, which clears isRun and so ends the tick thread.
        mCloseDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Asks the server for the final result and shows it in ReceivePrizeTwoDialog; see
        // isAllVisible.
        mCollectionGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllVisible();
            }
        });

        // Switches from the collection view to the compose panel and hides the countdown row with
        // INVISIBLE, so its space stays reserved.
        mHeChengFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmHeChengFragment.setVisibility(View.VISIBLE);
                mCollectionGet.setVisibility(View.GONE);
                mHeChengFragment.setVisibility(View.GONE);
                mLlActivityTime.setVisibility(View.INVISIBLE);
                mFlDebridShow.setVisibility(View.GONE);
                mFlDebrisCompound.setVisibility(View.VISIBLE);
                // The background image's current size is passed to granzortView; when its
                // animation ends, the listener set further down fades in the slots.
                int compoundImgW = mIvCompoundBg.getWidth();
                int compoundImgH = mIvCompoundBg.getHeight();
                granzortView.showView(compoundImgW, compoundImgH);
                mIsHechengRule = true;
            }
        });
        // Nothing happens while mIsHecheng is false; with fewer than two picks a toast is shown;
        // after a result the state is reset; otherwise the compose request is sent.
        mConfirmHeChengFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsHecheng) {
                    if (composeNumber != MAX_IMG) {
                        Utils.showToast(context.getText(R.string.pls_select_fragment).toString());
                        return;
                    }
                    // A result is on screen: clear both slots, the ids and the pick cache so the
                    // next tap starts fresh, reload the list to get the new counts, and play
                    // restoreAnim to bring the slots back.
                    if (mIsLingQu) {
                        initData();
                        mIsLingQu = false;
                        rl_hechengkuang.setVisibility(View.GONE);
                        iv_hecheng_youkuang.setImageDrawable(null);
                        iv_hecheng_zuokuang.setImageDrawable(null);
                        composeNumber = 0;
                        mSelectDebrisId.clear();
                        mOneSelect = false;
                        mTwoSelect = false;
                        mSelectPosition = -1;
                        mSelectPositionNum = 0;
                        restoreAnim();
                    } else {
                        // Cleared before the request so a second tap cannot send a duplicate. The
                        // failure callback, a reply without the compose data or the end of the
                        // merge animation sets it again.
                        mIsHecheng = false;
                        getHechengData();
                    }
                }
            }
        });
        // Clearing the left slot sets composeNumber to 0 even when the right slot is still taken;
        // the next pick then goes to the left slot, and its delayed step sees mTwoSelect and
        // raises the count to 2.
        iv_hecheng_zuokuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOneSelect) {
                    composeNumber = 0;
                    mOneSelect = false;
                    // Integer.valueOf makes this remove the id by value, not the element at that
                    // index.
                    mSelectDebrisId.remove(Integer.valueOf(mDebrisBean.get(mOneSelectPos).getGoodsId()));
                    iv_hecheng_zuokuang.setImageDrawable(null);
                    //碎片加回1
                    int num = mDebrisBean.get(mOneSelectPos).getNum();
                    // Gives back the copy taken at pick time so the list shows the right count
                    // again.
                    mDebrisBean.get(mOneSelectPos).setNum(num + 1);
                    collectionAdapter.notifyDataSetChanged();
                    // If this position is the one cached by checkFragmentNumber, its free count
                    // rises too, so it can be picked again.
                    if (mSelectPosition == mOneSelectPos) {
                        mSelectPositionNum++;
                    }
                }

            }
        });
        // Clearing the right slot leaves 1 if the left slot is still taken, else 0.
        iv_hecheng_youkuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTwoSelect) {
                    mTwoSelect = false;
                    // The left slot's state decides the new count, since the right slot is the one
                    // just emptied.
                    if (mOneSelect) {
                        composeNumber = 1;
                    } else {
                        composeNumber = 0;
                    }
                    // Removal by value, as for the left slot.
                    mSelectDebrisId.remove(Integer.valueOf(mDebrisBean.get(mTwoSelectPos).getGoodsId()));
                    iv_hecheng_youkuang.setImageDrawable(null);
                    int num = mDebrisBean.get(mTwoSelectPos).getNum();
                    mDebrisBean.get(mTwoSelectPos).setNum(num + 1);
                    collectionAdapter.notifyDataSetChanged();
                    if (mSelectPosition == mTwoSelectPos) {
                        mSelectPositionNum++;
                    }
                }
            }
        });
        mCollectionRule = (ImageView) findViewById(R.id.mCollectionRule);
        mCollectionRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectionRuleDialog();
            }
        });

        mFragment1 = (ImageView) findViewById(R.id.mFragment1);
        mFragment2 = (ImageView) findViewById(R.id.mFragment2);
        mFragment3 = (ImageView) findViewById(R.id.mFragment3);
        mFragment4 = (ImageView) findViewById(R.id.mFragment4);
        mFragment5 = (ImageView) findViewById(R.id.mFragment5);
        mFragment6 = (ImageView) findViewById(R.id.mFragment6);
        mFragment7 = (ImageView) findViewById(R.id.mFragment7);
        mFragment8 = (ImageView) findViewById(R.id.mFragment8);
        mFragment9 = (ImageView) findViewById(R.id.mFragment9);
        mCollectionTitle = (TextView) findViewById(R.id.mCollectionTitle);
        mTvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
        mTvHechengDounum = (TextView) findViewById(R.id.tv_hecheng_dounum);
        mTvHechengDou = (TextView) findViewById(R.id.tv_hecheng_dou);
        ll_hecheng_douexplain = (LinearLayout) findViewById(R.id.ll_hecheng_douexplain);


        // Loads the font from the app's assets and applies it to the title and button texts.
        Typeface qilishenghuanHei = Typeface.createFromAsset(context.getAssets(), "huakanghaibao.ttc");
        mCollectionTitle.setTypeface(qilishenghuanHei);
        mCollectionGet.setTypeface(qilishenghuanHei);
        mHeChengFragment.setTypeface(qilishenghuanHei);
        mTvHechengDounum.setTypeface(qilishenghuanHei);
        mTvHechengDou.setTypeface(qilishenghuanHei);
        mConfirmHeChengFragment.setTypeface(qilishenghuanHei);

        // Makes the two slots and the text row visible and gives them the shared fade.
        granzortView.setOnAnimFinishListener(new GranzortView.OnAnimFinishListener() {
            @Override
            public void animFinish() {
                ll_hecheng_douexplain.setVisibility(View.VISIBLE);
                iv_hecheng_zuokuang.setVisibility(View.VISIBLE);
                iv_hecheng_youkuang.setVisibility(View.VISIBLE);
                malphaAnimation.setDuration(1500);
                ll_hecheng_douexplain.setAnimation(malphaAnimation);
                iv_hecheng_zuokuang.setAnimation(malphaAnimation);
                iv_hecheng_youkuang.setAnimation(malphaAnimation);


            }
        });
        malphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Taps become active only once this fade has finished.
                mIsHecheng = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Requires at least two ids in mSelectDebrisId; confirm calls this only when composeNumber
     * equals MAX_IMG.
     */
    private void getHechengData() {
        int goodId1 = this.mSelectDebrisId.get(0);
        int goodId2 = this.mSelectDebrisId.get(1);
        httpProxy.getHechengComposeData(goodId1, goodId2, new ResponsStringData() {
            @Override
            public void success(String string) {
                LogUtils.e(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // The reply carries a "data" string, itself parsed as JSON, with a "photo"
                    // path.
                    String data = jsonObject.getString("data");
                    JSONObject composeObj = new JSONObject(data);
                    String photo = composeObj.getString("photo");
                    // The merged image is loaded into the centre frame before the merge animation
                    // shows that frame.
                    GlideUtils.setNetImage(context, "http://static.example" + photo, iv_hechengkuang);
                    showHechengAnim(photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the expected fields re-enables confirm so the user can try
                    // again.
                    mIsHecheng = true;
                }
            }

            @Override
            public void failure(int errorCode, String string) {
                Utils.showToast(string);
                mIsHecheng = true;
                // For error code 0x101 or 0x102 the dialog also posts a MsgEvent of type 2 and
                // closes itself.
                if (errorCode == 0x101 || errorCode == 0x102) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    CollectionFragmentDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Plays showHechengAnim backwards: each view starts at the offset that puts its centre on the
     * centre frame's centre, scaled to 0, and returns to offset 0 at full scale; left slot, right
     * slot, then text row, 400 ms each.
     */
    private void restoreAnim() {
        int left_left = iv_hecheng_zuokuang.getLeft();
        int left_top = iv_hecheng_zuokuang.getTop();
        int left_width = iv_hecheng_zuokuang.getWidth();
        int left_height = iv_hecheng_zuokuang.getHeight();

        int right_left = iv_hecheng_youkuang.getLeft();
        int right_top = iv_hecheng_youkuang.getTop();
        int right_width = iv_hecheng_youkuang.getWidth();
        int right_height = iv_hecheng_youkuang.getHeight();

        int center_bottom_top = ll_hecheng_douexplain.getTop();
        int center_bottom_height = ll_hecheng_douexplain.getHeight();

        int center_left = rl_hechengkuang.getLeft();
        int center_top = rl_hechengkuang.getTop();
        int center_width = rl_hechengkuang.getWidth();
        int center_height = rl_hechengkuang.getHeight();


        // Centre-to-centre X offset with parent-relative positions; for left=40, width=100 and a
        // centre frame at left=300, width=200 it is 300-40+100-50 = 310, moving the slot's centre
        // from 90 to 400.
        ObjectAnimator o1 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "translationX", (center_left - left_left + center_width / 2 - left_width / 2), 0);
        // Expands to center_top + center_height/2 - left_top - left_height/2, the vertical
        // centre-to-centre offset.
        ObjectAnimator o2 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "translationY", -(left_top - center_top - center_height / 2 + left_height / 2), 0);
        ObjectAnimator o3 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "scaleX", 0, 1);
        ObjectAnimator o4 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "scaleY", 0, 1);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(o1, o2, o3, o4);
        set1.setDuration(400);

        // Same as center_left + center_width/2 - right_left - right_width/2, so the right slot's
        // centre lands on the frame's centre.
        ObjectAnimator p1 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "translationX", -(right_left - center_left - center_width / 2 + right_width / 2), 0);
        ObjectAnimator p2 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "translationY", -(right_top - center_top - center_height / 2 + right_height / 2), 0);
        ObjectAnimator p3 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "scaleX", 0, 1);
        ObjectAnimator p4 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "scaleY", 0, 1);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(p1, p2, p3, p4);
        set2.setDuration(400);

        // Vertical offset only; the text row is not moved sideways.
        ObjectAnimator j2 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "translationY", (center_top - center_bottom_top + center_height / 2 - center_bottom_height / 2), 0);
        ObjectAnimator j3 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "scaleX", 0, 1);
        ObjectAnimator j4 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "scaleY", 0, 1);
        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(j2, j3, j4);
        set4.setDuration(400);

        // playSequentially chains the three 400 ms sets, about 1200 ms in all.
        AnimatorSet set6 = new AnimatorSet();
        set6.playSequentially(set1, set2, set4);
        set6.start();

    }

    /**
     * The url argument is not read here; the image was already loaded by getHechengData.
     */
    private void showHechengAnim(String url) {
        final int left_left = iv_hecheng_zuokuang.getLeft();
        final int left_top = iv_hecheng_zuokuang.getTop();
        final int left_width = iv_hecheng_zuokuang.getWidth();
        final int left_height = iv_hecheng_zuokuang.getHeight();

        final int right_left = iv_hecheng_youkuang.getLeft();
        final int right_top = iv_hecheng_youkuang.getTop();
        final int right_width = iv_hecheng_youkuang.getWidth();
        final int right_height = iv_hecheng_youkuang.getHeight();

        final int center_bottom_top = ll_hecheng_douexplain.getTop();
        final int center_bottom_height = ll_hecheng_douexplain.getHeight();

        final int center_left = rl_hechengkuang.getLeft();
        final int center_top = rl_hechengkuang.getTop();
        final int center_width = rl_hechengkuang.getWidth();
        final int center_height = rl_hechengkuang.getHeight();
        //靠左边的
        ObjectAnimator o1 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "translationX", 0, (center_left - left_left + center_width / 2 - left_width / 2));
        ObjectAnimator o2 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "translationY", 0, -(left_top - center_top - center_height / 2 + left_height / 2));
        ObjectAnimator o3 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "scaleX", 1, 0f);
        ObjectAnimator o4 = ObjectAnimator.ofFloat(iv_hecheng_zuokuang, "scaleY", 1, 0f);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(o1, o2, o3, o4);
        set1.setDuration(400);
        //靠右边的

        ObjectAnimator p1 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "translationX", 0, -(right_left - center_left - center_width / 2 + right_width / 2));
        ObjectAnimator p2 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "translationY", 0, -(right_top - center_top - center_height / 2 + right_height / 2));
        ObjectAnimator p3 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "scaleX", 1, 0f);
        ObjectAnimator p4 = ObjectAnimator.ofFloat(iv_hecheng_youkuang, "scaleY", 1, 0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(p1, p2, p3, p4);
        set2.setDuration(400);
        //中间的

        ObjectAnimator j2 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "translationY", 0, (center_top - center_bottom_top + center_height / 2 - center_bottom_height / 2));
        ObjectAnimator j3 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "scaleX", 1, 0f);
        ObjectAnimator j4 = ObjectAnimator.ofFloat(ll_hecheng_douexplain, "scaleY", 1, 0f);
        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(j2, j3, j4);
        set4.setDuration(400);

        // Left slot, right slot, then text row each shrink into the centre for 400 ms, one after
        // another.
        AnimatorSet set6 = new AnimatorSet();
        set6.playSequentially(set1, set2, set4);
        set6.start();
        // The end callback arrives on a later frame, so a listener added just after start() still
        // receives it.
        set6.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The centre frame holding the merged image grows from 0 to full size over 1500 ms
                // once all three pieces have vanished.
                rl_hechengkuang.setVisibility(View.VISIBLE);
                ObjectAnimator s1 = ObjectAnimator.ofFloat(rl_hechengkuang, "scaleX", 0, 1);
                ObjectAnimator s2 = ObjectAnimator.ofFloat(rl_hechengkuang, "scaleY", 0, 1);
                AnimatorSet set5 = new AnimatorSet();
                set5.playTogether(s1, s2);
                set5.setDuration(1500);
                set5.start();

                set5.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only after the result has grown in does confirm become active again, now
                        // with the sure_compose text and mIsLingQu set.
                        mConfirmHeChengFragment.setText(context.getText(R.string.sure_compose).toString());
                        mIsLingQu = true;
                        mIsHecheng = true;

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Posted as soon as the animation starts, not when it ends.
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(4);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Fetches the piece list; its reply sorts and shows the pieces, fills the slots, restarts the
     * countdown fields and attaches the item tap handler.
     */
    private void initData() {
        // initData runs again after every claimed compose, so each call installs a new handler.
        // The CountDownThread reads mCountDownHandler on every tick and posts to the newest one.
        mCountDownHandler = new CountDownHandler(this);
        // On failure only a toast is shown, unless the code is 0x101 or 0x102, which also posts a
        // type 2 MsgEvent and closes the dialog.
        httpProxy.getAllDebrislist(new ResponsJsonObjectData<DebrisBean>() {
            @Override
            public void success(DebrisBean debrisBean) {

                // Replaces the list, so any counts changed locally since the last load are
                // overwritten by the server's values.
                mAllDebrisBean = debrisBean;
                mDebrisBean = mAllDebrisBean.getData().getDebrisList();
                setDebresData(mDebrisBean);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mAllDebrisBean.getData().getActivityPhoto(), mIvFragmentbg);
                checkDebris(mDebrisBean);
                setCountDown(mAllDebrisBean.getData().getLastTime());

                // Attached after setDebresData because that method replaces collectionAdapter; a
                // listener set earlier would stay on the old adapter.
                collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                        // Taps before the fade ends, or while a request is running, are ignored.
                        if (mIsHecheng) {
                            if (composeNumber == MAX_IMG) {
                                return;
                            }

                            // Rejects a position with no free copy left, counting repeat taps on
                            // the same position.
                            if (!checkFragmentNumber(position)) {
                                Utils.showToast(context.getText(R.string.no_this_fragment).toString());
                                return;
                            }

                            // The id is stored in pick order; getHechengData sends ids 0 and 1.
                            mSelectDebrisId.add(mDebrisBean.get(position).getGoodsId());
                            composeNumber++;
                            final ImageView fragmentImg = new ImageView(context);
                            ImageView img = null;
                            // The flying image is the first child of the item's mItemView layout.
                            RelativeLayout viewByPosition = (RelativeLayout) collectionAdapter.getViewByPosition(mCollectionDialogRecyclerView, position, R.id.mItemView);
                            if (viewByPosition != null) {
                                img = (ImageView) viewByPosition.getChildAt(0);
                            }
                            // After the increment, 1 picks the left slot and 2 the right.
                            final ImageView targetImg = composeNumber == ONE_IMG ? iv_hecheng_zuokuang : iv_hecheng_youkuang;
                            if (composeNumber == ONE_IMG) {
                                mOneSelectPos = position;
                            } else {
                                mTwoSelectPos = position;
                            }
                            // The flight uses the item's on-screen image as its start point and
                            // the chosen slot as its end.
                            addCart(img, targetImg);
                            // The 600 ms delay matches the addCart flight, so the slot fills as
                            // the copy arrives; Handler() posts to this thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), targetImg);
                                    // composeNumber is read again here; if the right slot was kept
                                    // and the left one refilled, the count goes back to 2.
                                    if (composeNumber == ONE_IMG) {
                                        mOneSelect = true;
                                        if (mTwoSelect) {
                                            composeNumber++;
                                        }
                                    } else {
                                        mTwoSelect = true;
                                    }
                                    //碎片减1
                                    int num = mDebrisBean.get(position).getNum();
                                    // Takes one copy out of the list count while it sits in a
                                    // slot; clearing the slot adds it back.
                                    mDebrisBean.get(position).setNum(num - 1);
                                    collectionAdapter.notifyDataSetChanged();
                                }
                            }, 600);
                        }
                    }
                });
            }

            @Override
            public void failure(int errorCode, String string) {
                Utils.showToast(string);
                if (errorCode == 0x101 || errorCode == 0x102) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    CollectionFragmentDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Sorts the list in place, then makes a new adapter over it, so list positions and adapter
     * positions match.
     */
    private void setDebresData(List<DebrisBean.DataBean.DebrisListBean> debrisBean) {
        //根据名字末位数字升序
        Collections.sort(debrisBean, new Comparator<DebrisBean.DataBean.DebrisListBean>() {
            @Override
            public int compare(DebrisBean.DataBean.DebrisListBean o1, DebrisBean.DataBean.DebrisListBean o2) {
                // Each goods name must end in a digit, which alone sets the order; "Piece3" sorts
                // before "Piece7".
                String s1 = o1.getGoodsName();
                int i1 = Integer.parseInt(s1.substring(s1.length() - 1, s1.length()));

                String s2 = o2.getGoodsName();
                int i2 = Integer.parseInt(s2.substring(s2.length() - 1, s2.length()));

                if (i1 > i2) {
                    return 1;
                } else if (i1 == i2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // The new adapter wraps the same sorted list object kept in mDebrisBean, so count changes
        // made through mDebrisBean show after notifyDataSetChanged.
        collectionAdapter = new CollectionAdapter(context, R.layout.layout_collection_item, debrisBean);
        mCollectionDialogRecyclerView.setAdapter(collectionAdapter);
        collectionAdapter.notifyDataSetChanged();
    }

    /**
     * Reused buffer that getPosTan fills with the x and y of the current point on each frame.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Holds the path of the latest flight; each addCart call replaces it.
     */
    private PathMeasure mPathMeasure;

    /**
     * Adds a 100 by 100 px copy of the item image to rl_hecheng_rt and moves it along a curve to
     * the slot in 600 ms, then removes it.
     */
    private void addCart(ImageView img, ImageView targetImg) {
        final ImageView goods = new ImageView(context);
        goods.setImageDrawable(img.getDrawable());
        // With no layout rules the copy sits at the parent's top-left, so setting its translation
        // places it at a point in parent coordinates.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        rl_hecheng_rt.addView(goods, params);

        int[] parentLocation = new int[2];
        rl_hecheng_rt.getLocationInWindow(parentLocation);
        int[] startLoc = new int[2];
        img.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        targetImg.getLocationInWindow(endLoc);

        // Window positions minus the parent's window position give positions inside rl_hecheng_rt.
        float startX = startLoc[0] - parentLocation[0];
        float startY = startLoc[1] - parentLocation[1];
        // The end point is moved right by a fifth of the slot's width.
        float toX = endLoc[0] - parentLocation[0] + targetImg.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits halfway across and 1200 px above the start, so the copy rises
        // before dropping; for start (100, 800) and end (500, 200) it is (300, -400).
        path.quadTo((startX + toX) / 2, startY - 1200, toX, toY);
        mPathMeasure = new PathMeasure(path, false);

        // Animates the distance along the path, 0 to its full length, at a constant rate.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(600);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);// mCurrentPosition此时就是中间距离点的坐标值
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        // 开始执行动画
        valueAnimator.start();

        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                rl_hecheng_rt.removeView(goods);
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
     * Asks the server for the final result and opens ReceivePrizeTwoDialog with it; a reply that
     * cannot be parsed shows the service_error toast.
     */
    private void isAllVisible() {
        httpProxy.getDebrisCompleteResult(new ResponsStringData() {
            @Override
            public void success(String string) {
                LogUtils.e(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String data = jsonObject.getString("data");

                    // The "data" string is parsed again as JSON for goodName, photo and winStatus.
                    JSONObject jsonObject1 = new JSONObject(data);
                    String goodName = jsonObject1.getString("goodName");
                    String photo = jsonObject1.getString("photo");
                    int winStatus = jsonObject1.getInt("winStatus");

                    // The prize dialog cannot be closed by a touch outside it.
                    ReceivePrizeTwoDialog receivePrizeTwoDialog = new ReceivePrizeTwoDialog(context, goodName, photo, winStatus);
                    receivePrizeTwoDialog.setCanceledOnTouchOutside(false);
                    receivePrizeTwoDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context.getText(R.string.service_error).toString());
                }
            }

            @Override
            public void failure(int errorCode, String string) {
                Utils.showToast(string);
                if (errorCode == 0x101 || errorCode == 0x102) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    CollectionFragmentDialog.this.dismiss();
                }
            }
        });

    }

    /**
     * Walks the sorted list and, for each entry with a count above zero, shows the slot named by
     * the last digit of its name; i is the index into that same list.
     */
    private void checkDebris(List<DebrisBean.DataBean.DebrisListBean> debrisBean) {
        for (int i = 0; i < debrisBean.size(); i++) {
            int num = debrisBean.get(i).getNum();
            if (num > 0) {
                String name = debrisBean.get(i).getGoodsName();
                // Same last-digit rule as the sort, so an entry ending in 4 fills the fourth slot.
                int no = Integer.parseInt(name.substring(name.length() - 1, name.length()));
                showFragment(no, i);
            }
        }
    }

    /**
     * Sets the fields and text from the seconds left, then starts the tick thread; after a reload
     * a running thread keeps ticking on the new values.
     */
    private void setCountDown(long lastTime) {
        addTime(lastTime);
        startRun();

    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds and shows them; for 90061 it
     * gives 1 day, 1 hour, 1 minute and 1 second.
     */
    public void addTime(long time) {
        //天
        mDay = time / (60 * 60 * 24);
        //小时
        mHour = (time - mDay * 60 * 60 * 24) / (60 * 60);
        //分钟
        mMin = (time - mDay * 60 * 60 * 24 - mHour * 60 * 60) / 60;
        //秒
        mSecond = time - mDay * 60 * 60 * 24 - mHour * 60 * 60 - mMin * 60;
        // The four fields here are the start values that CountDownHandler lowers once per tick.
        LogUtils.e(mDay + "**" + mHour + "**" + mMin + "**" + mSecond);
        mTvActivityTime.setText(mDay + context.getText(R.string.day).toString() + mHour+ context.getText(R.string.hour).toString() + mMin+ context.getText(R.string.min).toString() + mSecond
        + context.getText(R.string.second).toString());
    }

    /**
     * Keeps to a single tick thread; no new one starts while the field is set.
     */
    private void startRun() {
        if (mCountDownThread == null) {
            mCountDownThread = new CountDownThread(this);
            mCountDownThread.start();
        }
    }

    /**
     * Lowers the time by one second with borrowing, so 1 day 0:00:00 becomes 0 days 23:59:59.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                }
            }
        }
    }

    /**
     * Maps piece numbers 1 to 9 to the nine slot views, makes the slot visible and loads the photo
     * of list entry position; any other number is ignored.
     */
    private void showFragment(int no, int position) {
        switch (no) {
            case 1:
                fragmentSet.add(0);
                mFragment1.setVisibility(View.VISIBLE);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment1);

                break;
            case 2:
                mFragment2.setVisibility(View.VISIBLE);
                fragmentSet.add(1);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment2);
                break;
            case 3:
                mFragment3.setVisibility(View.VISIBLE);
                fragmentSet.add(2);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment3);
                break;
            case 4:
                mFragment4.setVisibility(View.VISIBLE);
                fragmentSet.add(3);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment4);
                break;
            case 5:
                mFragment5.setVisibility(View.VISIBLE);
                fragmentSet.add(4);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment5);
                break;
            case 6:
                mFragment6.setVisibility(View.VISIBLE);
                fragmentSet.add(5);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment6);
                break;
            case 7:
                mFragment7.setVisibility(View.VISIBLE);
                fragmentSet.add(6);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment7);
                break;
            case 8:
                mFragment8.setVisibility(View.VISIBLE);
                fragmentSet.add(7);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment8);
                break;
            case 9:
                mFragment9.setVisibility(View.VISIBLE);
                fragmentSet.add(8);
                GlideUtils.setNoDefaultNetImage(context, "http://static.example" + mDebrisBean.get(position).getPhoto(), mFragment9);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the AnimationUtils show animation on the given view over 1000 ms.
     */
    private void showFragmentProgress(ImageView fragment) {
        AnimationUtils.showAndHiddenAnimation(fragment, AnimationUtils.AnimationState.STATE_SHOW, 1000);
    }

    /**
     * Tells whether one more copy of the piece at position may be taken, counting repeat taps
     * against the count read on the first tap.
     */
    private boolean checkFragmentNumber(int position) {
        // Repeat tap: for a count of 2, the first tap reads 2 and passes, the second lowers it to
        // 1 and passes, a third would reach 0 and fail.
        if (mSelectPosition == position) {
            mSelectPositionNum--;
            if (mSelectPositionNum > 0) {
                return true;
            } else {
                return false;
            }
        }
        // A new position reloads its count from the list, which already shows copies taken by
        // earlier picks.
        mSelectPosition = position;
        mSelectPositionNum = mDebrisBean.get(position).getNum();

        if (mSelectPositionNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    //显示规则的dialog
    private void showCollectionRuleDialog() {
        // Shows the rule dialog for whichever mode the panel is in.
        if(mIsHechengRule){
            CollectionRuleDialog collectionRuleDialog = new CollectionRuleDialog(context,COMPOSE_TWO);
            collectionRuleDialog.setCanceledOnTouchOutside(false);
            collectionRuleDialog.show();
        }else {
            CollectionRuleDialog collectionRuleDialog = new CollectionRuleDialog(context,COMPOSE_ONE);
            collectionRuleDialog.setCanceledOnTouchOutside(false);
            collectionRuleDialog.show();
        }

    }



    /**
     * Runs the per-second tick on the thread that built it, the one that ran initData; the dialog
     * is held through a WeakReference.
     */
    static class CountDownHandler extends Handler {
        /**
         * Read on each message to reach the dialog's fields.
         */
        WeakReference<CollectionFragmentDialog> mHandlerDialog;

        public CountDownHandler(CollectionFragmentDialog collectionFragmentDialog) {
            this.mHandlerDialog = new WeakReference<>(collectionFragmentDialog);
        }

        /**
         * Message 1 lowers the time by one second, using the same borrowing as computeTime, and
         * rewrites the time text.
         */
        @Override
        public void handleMessage(Message msg) {
            // The dialog is fetched before the message type is checked.
            CollectionFragmentDialog collectionFragmentDialog = mHandlerDialog.get();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The count stops at zero.
                    if (collectionFragmentDialog.mDay + collectionFragmentDialog.mHour + collectionFragmentDialog.mMin + collectionFragmentDialog.mSecond <= 0) {
                        break;
                    }
                    // Seconds, then minutes and hours, wrap to 59, 59 and 23 when they drop below
                    // zero, each time taking one from the next larger unit.
                    collectionFragmentDialog.mSecond--;
                    if (collectionFragmentDialog.mSecond < 0) {
                        collectionFragmentDialog.mMin--;
                        collectionFragmentDialog.mSecond = 59;
                        if (collectionFragmentDialog.mMin < 0) {
                            collectionFragmentDialog.mMin = 59;
                            collectionFragmentDialog.mHour--;
                            if (collectionFragmentDialog.mHour < 0) {
                                collectionFragmentDialog.mHour = 23;
                                collectionFragmentDialog.mDay--;
                            }
                        }
                    }

                    // The same text layout as addTime: each value followed by its unit string.
                    collectionFragmentDialog.mTvActivityTime.setText(collectionFragmentDialog.mDay + collectionFragmentDialog.context.getText(R.string.day).toString() + collectionFragmentDialog.mHour
                            + collectionFragmentDialog.context.getText(R.string.hour).toString() + collectionFragmentDialog.mMin + collectionFragmentDialog.context.getText(R.string.min).toString() + collectionFragmentDialog.mSecond
                    + collectionFragmentDialog.context.getText(R.string.second).toString());
                    break;
            }
        }
    }

    /**
     * Sends one tick message per second while the dialog's isRun flag is set.
     */
    private static class CountDownThread extends Thread {
        WeakReference<CollectionFragmentDialog> mDialog;

        public CountDownThread(CollectionFragmentDialog collectionFragmentDialog) {
            this.mDialog = new WeakReference<>(collectionFragmentDialog);

        }

        @Override
        public void run() {
            // The dialog is fetched once, when the thread starts, and that same object is used on
            // every tick.
            CollectionFragmentDialog collectionFragmentDialog = mDialog.get();
            while (collectionFragmentDialog.isRun) {
                try {
                    // Sleeps before sending, so the first tick arrives one second after start.
                    Thread.sleep(1000);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Each message goes to mCountDownHandler as it stands at that moment, so a
                    // handler replaced by initData takes over with the next tick.
                    collectionFragmentDialog.mCountDownHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
