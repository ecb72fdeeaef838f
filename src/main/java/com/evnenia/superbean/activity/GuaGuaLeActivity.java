/*
 * Shows a board of up to six scratch-card games with the user's point total, and sends each tap to
 * the login screen, a help dialog or the prize screen. onCreate registers with EventBus, binds the
 * views, starts the list request and wires the click handlers. When the list arrives, each slot
 * gets its number, loading is marked done and user info is requested to fill the total. A card tap
 * opens GuaGuaLePrizeActivity with that entry's activityId, but only when the user is logged in
 * and the list has loaded. EventBus messages refresh the total or close the screen, and
 * mIsGGLPeize makes leaving the screen post a type-3 event.
 */
package com.evnenia.superbean.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.GuaGuaListBean;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.BigDecimalUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.dialog.GuaGuaLeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuaGuaLeActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlGglTitle;
    private ImageView mIvGglBack;
    private TextView mTvGglFd;
    private TextView mTvGglWinprizeDetail;
    private TextView mTvGglGamerule;
    private TextView mTvGglOnefd;
    private TextView mTvGglTwofd;
    private TextView mTvGglThreefd;
    private TextView mTvGglFourfd;
    private TextView mTvGglFivefd;
    private TextView mTvGglSixfd;
    private ImageView mIvGglOne;
    private ImageView mIvGglTwo;
    private ImageView mIvGglThree;
    private ImageView mIvGglFour;
    private ImageView mIvGglFive;
    private ImageView mIvGglSix;
    /**
     * Stays null until the list request succeeds, so every tap handler checks it before indexing.
     */
    private GuaGuaListBean mGuaGuaLeListBean;
    /**
     * Set only in the list success callback, and required by goGuaGuaLe before it starts the prize
     * screen.
     */
    private boolean mIsDataLoadOver;
    /**
     * Set by a type-4 event and never cleared; it decides whether leaving the screen posts a
     * type-3 event.
     */
    private boolean mIsGGLPeize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gua_gua_le);
        // Registration here is paired with unregister in onDestroy, so events are received for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();

        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Offsets the title frame below the status bar that ImmersionBar made immersive just
        // above.
        ImmersionBar.setTitleBar(this, mFlGglTitle);
    }

    private void initView() {
        mFlGglTitle = (FrameLayout) findViewById(R.id.fl_ggl_title);
        mIvGglBack = (ImageView) findViewById(R.id.iv_ggl_back);
        mTvGglFd = (TextView) findViewById(R.id.tv_ggl_fd);
        mTvGglWinprizeDetail = (TextView) findViewById(R.id.tv_ggl_winprize_detail);
        mTvGglGamerule = (TextView) findViewById(R.id.tv_ggl_gamerule);

        mTvGglOnefd = (TextView) findViewById(R.id.tv_ggl_onefd);
        mTvGglTwofd = (TextView) findViewById(R.id.tv_ggl_twofd);
        mTvGglThreefd = (TextView) findViewById(R.id.tv_ggl_threefd);
        mTvGglFourfd = (TextView) findViewById(R.id.tv_ggl_fourfd);
        mTvGglFivefd = (TextView) findViewById(R.id.tv_ggl_fivefd);
        mTvGglSixfd = (TextView) findViewById(R.id.tv_ggl_sixfd);

        mIvGglOne = (ImageView) findViewById(R.id.iv_ggl_one);
        mIvGglTwo = (ImageView) findViewById(R.id.iv_ggl_two);
        mIvGglThree = (ImageView) findViewById(R.id.iv_ggl_three);
        mIvGglFour = (ImageView) findViewById(R.id.iv_ggl_four);
        mIvGglFive = (ImageView) findViewById(R.id.iv_ggl_five);
        mIvGglSix = (ImageView) findViewById(R.id.iv_ggl_six);

        // The asset font is applied only to the point-total view; the slot numbers keep the layout
        // font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "huakanghaibao.ttc");//指定字体
        mTvGglFd.setTypeface(typeface);//给这个textview设置字体
    }

    private void initData() {
        // The list response drives the rest of the loading, since user info is requested only from
        // this success callback.
        httpProxy.getGuaGuaLeList(new ResponsJsonObjectData<GuaGuaListBean>() {
            @Override
            public void success(GuaGuaListBean data) {
                mGuaGuaLeListBean = data;
                // Each slot is guarded by the list size, so a shorter list leaves the trailing
                // slots with their layout text; for example, 3 entries fill slots one to three
                // only.
                if (mGuaGuaLeListBean.getData().size() > 0){
                    mTvGglOnefd.setText(mGuaGuaLeListBean.getData().get(0).getBeanNumber() + "");
                }
                if (mGuaGuaLeListBean.getData().size() > 1)
                    mTvGglTwofd.setText(mGuaGuaLeListBean.getData().get(1).getBeanNumber() + "");
                if (mGuaGuaLeListBean.getData().size() > 2)
                    mTvGglThreefd.setText(mGuaGuaLeListBean.getData().get(2).getBeanNumber() + "");
                if (mGuaGuaLeListBean.getData().size() > 3)
                    mTvGglFourfd.setText(mGuaGuaLeListBean.getData().get(3).getBeanNumber() + "");
                if (mGuaGuaLeListBean.getData().size() > 4)
                    mTvGglFivefd.setText(mGuaGuaLeListBean.getData().get(4).getBeanNumber() + "");
                if (mGuaGuaLeListBean.getData().size() > 5)
                    mTvGglSixfd.setText(mGuaGuaLeListBean.getData().get(5).getBeanNumber() + "");
                // Marks the list as usable for goGuaGuaLe before the user info request is chained.
                mIsDataLoadOver = true;
                getUserInfo();
            }

            @Override
            public void failure(int code, String message) {
                // On failure only a toast appears; mIsDataLoadOver stays false, so card taps by a
                // logged-in user do nothing.
                Utils.showToast(message);
            }
        });
    }

    private void initEvent() {
        mIvGglBack.setOnClickListener(this);
        mTvGglWinprizeDetail.setOnClickListener(this);
        mTvGglGamerule.setOnClickListener(this);
        mIvGglOne.setOnClickListener(this);
        mIvGglTwo.setOnClickListener(this);
        mIvGglThree.setOnClickListener(this);
        mIvGglFour.setOnClickListener(this);
        mIvGglFive.setOnClickListener(this);
        mIvGglSix.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The login flag is read from preferences on every click, so a login made in between takes
        // effect without restarting the screen.
        boolean bIsLogin = PreferenceHelper.getBooleanParam("is_login");
        switch (view.getId()) {
            case R.id.iv_ggl_back:
                // Same event as onBackPressed, so both ways out of the screen tell listeners that
                // a prize was drawn.
                if (mIsGGLPeize){
                    MsgEvent event = new MsgEvent();
                    event.setType(3);
                    EventBus.getDefault().post(event);
                }
                finish();
                break;
            case R.id.tv_ggl_winprize_detail:
                if (bIsLogin) {
                    // The dialog in mode 1 needs a logged-in user; the mode-2 dialog below opens
                    // for anyone.
                    GuaGuaLeDialog guaGuaLeDialog = new GuaGuaLeDialog(this, 1);
                    guaGuaLeDialog.setCanceledOnTouchOutside(false);
                    guaGuaLeDialog.show();
                } else {
                    startActivity(new Intent(this, LoginNewActivity.class));
                }
                break;
            case R.id.tv_ggl_gamerule:
                GuaGuaLeDialog guaGuaLeDialog = new GuaGuaLeDialog(this, 2);
                guaGuaLeDialog.setCanceledOnTouchOutside(false);
                guaGuaLeDialog.show();
                break;
            case R.id.iv_ggl_one:
                // The null check covers taps made before the response arrives, and the size check
                // matches the slot guards in initData.
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 0)
                goGuaGuaLe(bIsLogin, 0);
                break;
            case R.id.iv_ggl_two:
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 1)
                goGuaGuaLe(bIsLogin, 1);
                break;
            case R.id.iv_ggl_three:
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 2)
                goGuaGuaLe(bIsLogin, 2);
                break;
            case R.id.iv_ggl_four:
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 3)
                goGuaGuaLe(bIsLogin, 3);
                break;
            case R.id.iv_ggl_five:
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 4)
                goGuaGuaLe(bIsLogin, 4);
                break;
            case R.id.iv_ggl_six:
                if (mGuaGuaLeListBean != null && mGuaGuaLeListBean.getData().size() > 5)
                goGuaGuaLe(bIsLogin, 5);
                break;
            default:
                break;
        }
    }

    private void getUserInfo() {
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean data) {
                // Totals of 10000 or more are formatted by BigDecimalUtils and given a "W" suffix;
                // smaller totals show as is, for example 9999 shows "9999".
                int integralSum = data.getData().getIntegralSum();
                if (integralSum >= 10000){
                    String s = BigDecimalUtils.longParseString(integralSum);
                    mTvGglFd.setText(s + "W");
                }else{
                    mTvGglFd.setText(integralSum + "");
                }
            }

            @Override
            public void failure(int code, String message) {
                // Only code 10009 is handled, with a toast, a type-2 event and finishing the
                // screen; other failures leave the total unchanged and silent.
                if (code == 10009) {
                    Utils.showToast(message);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * A logged-out user is always sent to login; a logged-in user gets the prize screen only after
     * the list has loaded, and otherwise the tap is ignored.
     */
    private void goGuaGuaLe(boolean isLogin, int position) {
        if (isLogin){
            if (mIsDataLoadOver){
                Intent intent = new Intent(this, GuaGuaLePrizeActivity.class);
                intent.putExtra("activityId", mGuaGuaLeListBean.getData().get(position).getActivityId());
                startActivity(intent);
            }
        }else{
            startActivity(new Intent(this, LoginNewActivity.class));
        }
    }

    /**
     * Runs on the main thread because it updates views: type 4 records a drawn prize and refreshes
     * the total, type 1 only refreshes it, and type 2 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        int type = event.getType();
        if (type == 4) {
            mIsGGLPeize = true;
            getUserInfo();
        } else if (type == 1) {
            getUserInfo();
        } else if (type == 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The event is posted after super finishes the screen, and only if a prize was drawn
        // during this visit.
        super.onBackPressed();
        if (mIsGGLPeize){
            MsgEvent event = new MsgEvent();
            event.setType(3);
            EventBus.getDefault().post(event);
        }
    }
}
