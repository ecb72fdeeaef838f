/*
 * Shows a seven-day sign-in calendar with a prize per day and an accumulated total, and lets the
 * user claim the day's reward. On creation it requests the sign-in list. processPrizeData then
 * fills the prize labels, switches the first N day icons to the signed state for a consecutive
 * count N, and enables the button unless the last sign-in time falls on the current day. Pressing
 * the enabled button requests the prize, reloads the list and posts an event of type 11. Either
 * request failing with error code 10009 posts an event of type 2 and closes the screen.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.SignInBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.TimeUtil;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class SignInGetRedPacketActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlSignInTitle;
    private ImageView mIvSignInBack;
    private TextView mTvSignInAmountBonus;
    /**
     * Each day has a pair of icons, one for signed and one for not signed, plus a prize label; the
     * DayShow methods flip a day's pair to the signed state.
     */
    private ImageView mIvSigninOneDayAlready;
    private ImageView mIvSigninOneDayNo;
    private ImageView mIvSigninTwoDayAlready;
    private ImageView mIvSigninTwoDayNo;
    private ImageView mIvSigninThreeDayAlready;
    private ImageView mIvSigninThreeDayNo;
    private ImageView mIvSigninFourDayAlready;
    private ImageView mIvSigninFourDayNo;
    private ImageView mIvSigninFiveDayAlready;
    private ImageView mIvSigninFiveDayNo;
    private ImageView mIvSigninSixDayAlready;
    private ImageView mIvSigninSixDayNo;
    private ImageView mIvSigninSevenDayAlready;
    private ImageView mIvSigninSevenDayNo;
    private Button mBtnSignIn;
    private SignInBean mSignInBean;
    /**
     * Consecutive days signed as reported by the server; values 1 to 7 set how many leading day
     * slots show as signed.
     */
    private int mConsecutiveNumber;
    private TextView mTvSigninOneDayPrize;
    private TextView mTvSigninTwoDayPrize;
    private TextView mTvSigninThreeDayPrize;
    private TextView mTvSigninFourDayPrize;
    private TextView mTvSigninFiveDayPrize;
    private TextView mTvSigninSixDayPrize;
    private TextView mTvSigninSevenDayPrize;
    /**
     * Set to true only in processPrizeData when the last sign-in was not today; onClick ignores
     * the button while it is false.
     */
    private boolean mIsCanGet;
    private boolean mIsSevenDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_get_red_packet);
        initView();
        // The list request starts before the listeners are attached; its result arrives later
        // through the callback.
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlSignInTitle);
    }

    private void initView() {
        mFlSignInTitle = findViewById(R.id.fl_sign_in_title);
        mIvSignInBack = findViewById(R.id.iv_sign_in_back);
        mTvSignInAmountBonus = findViewById(R.id.tv_sign_in_amount_bonus);
        mIvSigninOneDayAlready = findViewById(R.id.iv_signin_one_day_already);
        mIvSigninOneDayNo = findViewById(R.id.iv_signin_one_day_no);
        mIvSigninTwoDayAlready = findViewById(R.id.iv_signin_two_day_already);
        mIvSigninTwoDayNo = findViewById(R.id.iv_signin_two_day_no);
        mIvSigninThreeDayAlready = findViewById(R.id.iv_signin_three_day_already);
        mIvSigninThreeDayNo = findViewById(R.id.iv_signin_three_day_no);
        mIvSigninFourDayAlready = findViewById(R.id.iv_signin_four_day_already);
        mIvSigninFourDayNo = findViewById(R.id.iv_signin_four_day_no);
        mIvSigninFiveDayAlready = findViewById(R.id.iv_signin_five_day_already);
        mIvSigninFiveDayNo = findViewById(R.id.iv_signin_five_day_no);
        mIvSigninSixDayAlready = findViewById(R.id.iv_signin_six_day_already);
        mIvSigninSixDayNo = findViewById(R.id.iv_signin_six_day_no);
        mIvSigninSevenDayAlready = findViewById(R.id.iv_signin_seven_day_already);
        mIvSigninSevenDayNo = findViewById(R.id.iv_signin_seven_day_no);
        mBtnSignIn = findViewById(R.id.btn_sign_in);
        mTvSigninOneDayPrize = findViewById(R.id.tv_signin_one_day_prize);
        mTvSigninTwoDayPrize = findViewById(R.id.tv_signin_two_day_prize);
        mTvSigninThreeDayPrize = findViewById(R.id.tv_signin_three_day_prize);
        mTvSigninFourDayPrize = findViewById(R.id.tv_signin_four_day_prize);
        mTvSigninFiveDayPrize = findViewById(R.id.tv_signin_five_day_prize);
        mTvSigninSixDayPrize = findViewById(R.id.tv_signin_six_day_prize);
        mTvSigninSevenDayPrize = findViewById(R.id.tv_signin_seven_day_prize);
    }

    private void initData() {
        getSignInList();
    }

    private void initEvent() {
        mIvSignInBack.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_in_back:
                finish();
                break;
            case R.id.btn_sign_in:
                // A press does nothing while the flag is false, for example before the first
                // response arrives or when the last sign-in was today.
                if (mIsCanGet) {
                    getSignInPrize();
                }
                break;
        }
    }

    private void getSignInList() {
        httpProxy.getSignInList(new ResponsJsonObjectData<SignInBean>() {
            @Override
            public void success(SignInBean signInBean) {
                mSignInBean = signInBean;
                processPrizeData(signInBean);
            }

            @Override
            public void failure(int errCode, String errMsg) {
                Utils.showToast(errMsg);
                // Error code 10009 also posts an event of type 2 and closes the screen; other
                // errors only show the message.
                if (errCode == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * On success the list is fetched again, so the icons, total and button state are redrawn from
     * the server's new data.
     */
    private void getSignInPrize() {
        httpProxy.getNewSignInPrize(new ResponsStringData() {
            @Override
            public void success(String result) {
                LogUtils.e(result);
                getSignInList();
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(11);
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void failure(int errCode, String errMsg) {
                Utils.showToast(errMsg);
                if (errCode == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * Works in three passes over one response: prize labels by day number, then button state from
     * the sign time, then signed icons by the consecutive count.
     */
    private void processPrizeData(SignInBean signInBean) {
        // Entries are matched by their dayNum, not by list position, so list order does not matter
        // and day numbers outside 1 to 7 are ignored. Example: virtual currency 5 with dayNum 3
        // puts "5" followed by the yuan string in the third label.
        for (int i = 0; i < signInBean.getData().getSignList().size(); i++) {
            switch (signInBean.getData().getSignList().get(i).getDayNum()) {
                case 1:
                    mTvSigninOneDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 2:
                    mTvSigninTwoDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 3:
                    mTvSigninThreeDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 4:
                    mTvSigninFourDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 5:
                    mTvSigninFiveDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 6:
                    mTvSigninSixDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
                case 7:
                    mTvSigninSevenDayPrize.setText(signInBean.getData().getSignList().get(i).getVirtualCurrency() + getText(R.string.yuan).toString());
                    break;
            }
        }
        mConsecutiveNumber = signInBean.getData().getConsecutiveNumber();
        long signTime = signInBean.getData().getSignTime();
        // A sign time on the current day gives the button the already-signed background and leaves
        // mIsCanGet unchanged; any other day enables claiming.
        if (TimeUtil.isSameDayOfMillis(System.currentTimeMillis(), signTime)) {
            mBtnSignIn.setBackgroundResource(R.mipmap.already_sign_in_btn_bg);
        } else {
            mIsCanGet = true;
        }
        LogUtils.e(signInBean.getData().getTotalCash() + "");
        // The float is shown through string concatenation, so a total of 12 appears as "12.0".
        float totalCash = signInBean.getData().getTotalCash();
        mTvSignInAmountBonus.setText(totalCash + "");
        // Each case marks every day up to the count, e.g. 3 marks days one to three as signed and
        // leaves days four to seven as they were; 0 or any value above 7 changes no icons.
        switch (mConsecutiveNumber) {
            case 1:
                oneDayShow();
                break;
            case 2:
                oneDayShow();
                twoDayShow();
                break;
            case 3:
                oneDayShow();
                twoDayShow();
                threeDayShow();
                break;
            case 4:
                oneDayShow();
                twoDayShow();
                threeDayShow();
                fourDayShow();
                break;
            case 5:
                oneDayShow();
                twoDayShow();
                threeDayShow();
                fourDayShow();
                fiveDayShow();
                break;
            case 6:
                oneDayShow();
                twoDayShow();
                threeDayShow();
                fourDayShow();
                fiveDayShow();
                sixDayShow();
                break;
            case 7:
                oneDayShow();
                twoDayShow();
                threeDayShow();
                fourDayShow();
                fiveDayShow();
                sixDayShow();
                sevenDayShow();
                break;
            default:
                break;
        }
    }

    /**
     * Each of the seven DayShow methods does the same for its own day: shows the signed icon and
     * the prize label, and sets the unsigned icon to GONE so it no longer takes layout space.
     */
    private void oneDayShow() {
        mIvSigninOneDayAlready.setVisibility(View.VISIBLE);
        mTvSigninOneDayPrize.setVisibility(View.VISIBLE);
        mIvSigninOneDayNo.setVisibility(View.GONE);
    }

    private void twoDayShow() {
        mIvSigninTwoDayAlready.setVisibility(View.VISIBLE);
        mTvSigninTwoDayPrize.setVisibility(View.VISIBLE);
        mIvSigninTwoDayNo.setVisibility(View.GONE);
    }

    private void threeDayShow() {
        mIvSigninThreeDayAlready.setVisibility(View.VISIBLE);
        mTvSigninThreeDayPrize.setVisibility(View.VISIBLE);
        mIvSigninThreeDayNo.setVisibility(View.GONE);
    }

    private void fourDayShow() {
        mIvSigninFourDayAlready.setVisibility(View.VISIBLE);
        mTvSigninFourDayPrize.setVisibility(View.VISIBLE);
        mIvSigninFourDayNo.setVisibility(View.GONE);
    }

    private void fiveDayShow() {
        mIvSigninFiveDayAlready.setVisibility(View.VISIBLE);
        mTvSigninFiveDayPrize.setVisibility(View.VISIBLE);
        mIvSigninFiveDayNo.setVisibility(View.GONE);
    }

    private void sixDayShow() {
        mIvSigninSixDayAlready.setVisibility(View.VISIBLE);
        mTvSigninSixDayPrize.setVisibility(View.VISIBLE);
        mIvSigninSixDayNo.setVisibility(View.GONE);
    }

    private void sevenDayShow() {
        mIvSigninSevenDayAlready.setVisibility(View.VISIBLE);
        mTvSigninSevenDayPrize.setVisibility(View.VISIBLE);
        mIvSigninSevenDayNo.setVisibility(View.GONE);
    }
}
